package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject

/**
 * Stand-in for the unverified-login obligation endpoint: GET /obligation, with a bearer token the
 * sign-in stand-in issued, answers the oldest pending obligation of that token's user (204 when
 * there is none); POST /obligation/_add with {"login_name", "id", "device"} adds one.
 */
internal object ObligationStub {

    private val pending = mutableMapOf<String, MutableList<JSONObject>>()

    fun handle(exchange: HttpExchange) {
        when (exchange.requestURI.path) {
            "/obligation/_add" -> {
                val obligation = JSONObject(StubServers.body(exchange))
                val user = obligation.remove("login_name") as String
                obligation.put("createdAt", System.currentTimeMillis())
                synchronized(pending) { pending.getOrPut(user) { mutableListOf() }.add(obligation) }
                StubServers.respond(exchange, 201)
            }
            "/obligation" -> {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val user = token?.let(SignInStub::userForToken) ?: return StubServers.respond(exchange, 401)
                val obligation = synchronized(pending) { pending[user]?.firstOrNull() }
                if (obligation == null) StubServers.respond(exchange, 204) else StubServers.respond(exchange, 200, obligation.toString())
            }
            else -> StubServers.respond(exchange, 404)
        }
    }
}
