package com.criteo.publisher

/**
 * Stand-in for a bid of Criteo's SDK (which no registry serves): what Criteo offers for an ad
 * unit, in the currency's units.
 */
class Bid(private val price: Double) {
    fun getPrice(): Double = price
}
