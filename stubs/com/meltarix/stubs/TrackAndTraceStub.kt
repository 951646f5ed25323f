package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the track-and-trace service, answering a signed-in user (401 without a known access
 * token) from the orders put in:
 * - POST /trackandtrace/_set/<user> puts in {"genericOrders": [generic order], "trackingHistories":
 *   {"<shipmentId>": [{"timestamp", "status", "location"}]}}; a generic order is the service's JSON
 *   with "hasAttachments" beside it, which only the filter reads; {"error": <status>} in place of
 *   the orders makes the order requests fail with that status.
 * - GET /trackandtrace/genericorders?offset&amount&q.attachments.eq&q.unread.eq answers that page of
 *   the orders, only those with attachments or unread mails where a filter says "true";
 *   ?q.mailId.eq=<mail uid> answers the orders of that mail.
 * - GET /trackandtrace/shipments/<id>/trackinghistories answers the shipment's history.
 */
internal object TrackAndTraceStub {

    private val accounts = mutableMapOf<String, JSONObject>()

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/trackandtrace/")
        synchronized(this) {
            if (path.startsWith("_set/")) {
                accounts[path.removePrefix("_set/")] = JSONObject(StubServers.body(exchange))
                return StubServers.respond(exchange, 204)
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = token?.let(SignInStub::userForToken) ?: return StubServers.respond(exchange, 401)
            val account = accounts[user] ?: JSONObject()
            val query = StubServers.params(exchange.requestURI.rawQuery)
            when {
                path == "genericorders" && account.has("error") -> StubServers.respond(exchange, account.getInt("error"))
                path == "genericorders" -> {
                    val held = account.optJSONArray("genericOrders") ?: JSONArray()
                    val orders = (0 until held.length()).map { held.getJSONObject(it) }.filter { order ->
                        val mailUids = order.optJSONArray("mailUids") ?: JSONArray()
                        query["q.mailId.eq"]?.let { mailUid -> (0 until mailUids.length()).any { mailUids.getString(it) == mailUid } }
                            ?: ((query["q.attachments.eq"] != "true" || order.optBoolean("hasAttachments")) &&
                                (query["q.unread.eq"] != "true" || order.optInt("unreadMailCount") > 0))
                    }
                    val offset = query["offset"]?.toInt() ?: 0
                    val page = orders.drop(offset).take(query["amount"]?.toInt() ?: orders.size)
                        .map { JSONObject(it.toString()).apply { remove("hasAttachments") } }
                    StubServers.respond(exchange, 200, JSONObject().put("genericOrders", JSONArray(page)).toString())
                }
                path.startsWith("shipments/") && path.endsWith("/trackinghistories") -> {
                    val shipmentId = path.removePrefix("shipments/").removeSuffix("/trackinghistories")
                    val history = account.optJSONObject("trackingHistories")?.optJSONArray(shipmentId) ?: JSONArray()
                    StubServers.respond(exchange, 200, JSONObject().put("trackingHistory", history).toString())
                }
                else -> StubServers.respond(exchange, 404)
            }
        }
    }
}
