package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the remote config service (Cocos): POST /cocos/<bundle> with the app's context
 * answers the document it holds for that bundle id (404 while it holds none) and keeps the
 * context; POST /cocos/_set/<bundle> puts a document in; GET /cocos/_received/<bundle> lists the
 * contexts asked with, oldest first. An empty document set takes the bundle's document away.
 */
internal object CocosStub {

    private val documents = mutableMapOf<String, String>()
    private val received = mutableMapOf<String, JSONArray>()

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/cocos/")
        synchronized(this) {
            when {
                path.startsWith("_set/") -> {
                    val document = StubServers.body(exchange)
                    val bundle = path.removePrefix("_set/")
                    if (document.isBlank()) documents.remove(bundle) else documents[bundle] = JSONObject(document).toString()
                    StubServers.respond(exchange, 204)
                }
                path.startsWith("_received/") ->
                    StubServers.respond(exchange, 200, (received[path.removePrefix("_received/")] ?: JSONArray()).toString())
                exchange.requestMethod == "POST" -> {
                    received.getOrPut(path) { JSONArray() }.put(JSONObject(StubServers.body(exchange)))
                    documents[path]?.let { StubServers.respond(exchange, 200, it) } ?: StubServers.respond(exchange, 404)
                }
                else -> StubServers.respond(exchange, 405)
            }
        }
    }
}
