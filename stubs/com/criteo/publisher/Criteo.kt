package com.criteo.publisher

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Stand-in for Criteo's SDK (which no registry serves), with the members the app calls: set up
 * with a publisher id, it asks the bid server at its bid URL (here the ad server stand-in) for a
 * bid on an ad unit, in the background.
 */
class Criteo private constructor(private val bidUrl: String, private val publisherId: String) {

    /**
     * Hands [listener] the bid, or null when there is none or the bid server cannot be reached.
     */
    fun loadBid(adUnitId: String, listener: (Bid?) -> Unit) {
        thread {
            val bid = try {
                val url = URL("$bidUrl?publisherId=${encode(publisherId)}&adUnit=${encode(adUnitId)}")
                val connection = url.openConnection() as HttpURLConnection
                if (connection.responseCode == 200) {
                    Bid(JSONObject(connection.inputStream.use { it.readBytes().decodeToString() }).getDouble("price"))
                } else {
                    null
                }
            } catch (e: java.io.IOException) {
                null
            }
            listener(bid)
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    class Builder(private val bidUrl: String) {
        private var publisherId = ""

        fun publisherId(publisherId: String) = apply { this.publisherId = publisherId }

        fun init() = Criteo(bidUrl, publisherId)
    }
}
