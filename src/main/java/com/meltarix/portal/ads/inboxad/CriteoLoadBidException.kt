package com.meltarix.portal.ads.inboxad

/**
 * Criteo's SDK failed to load a bid.
 */
class CriteoLoadBidException(cause: Exception) : Exception(cause)
