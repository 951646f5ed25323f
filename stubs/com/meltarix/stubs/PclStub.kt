package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray

/**
 * Stand-in for the in-app message (PCL) server: POST /pcl/_set/<user> puts in a user's messages (a
 * JSON array); GET /pcl/messages answers a signed-in user's messages (401 without a known access
 * token), an empty array while none are put in.
 */
internal object PclStub {

    private val messages = mutableMapOf<String, String>()

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/pcl/")
        synchronized(this) {
            if (path.startsWith("_set/")) {
                messages[path.removePrefix("_set/")] = JSONArray(StubServers.body(exchange)).toString()
                return StubServers.respond(exchange, 204)
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = token?.let(SignInStub::userForToken) ?: return StubServers.respond(exchange, 401)
            if (path == "messages") StubServers.respond(exchange, 200, messages[user] ?: "[]") else StubServers.respond(exchange, 404)
        }
    }
}
