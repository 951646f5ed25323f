package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Stand-in for the public PGP key directory:
 * - GET /pgpdirectory/keys?email=<address> answers the armored key rings it holds for the address
 *   (case ignored), an empty body when it holds none.
 * - POST /pgpdirectory/_set?email=<address> puts in the key rings the address is to have; an empty
 *   body takes them away.
 */
internal object PgpDirectoryStub {

    private val keys = mutableMapOf<String, String>()

    fun handle(exchange: HttpExchange) {
        val email = StubServers.params(exchange.requestURI.rawQuery)["email"].orEmpty().lowercase()
        synchronized(this) {
            when (exchange.requestURI.rawPath.removePrefix("/pgpdirectory/")) {
                "_set" -> {
                    val armored = StubServers.body(exchange)
                    if (armored.isBlank()) keys.remove(email) else keys[email] = armored
                    StubServers.respond(exchange, 204)
                }
                "keys" -> StubServers.respond(exchange, 200, keys[email].orEmpty(), "application/pgp-keys")
                else -> StubServers.respond(exchange, 404)
            }
        }
    }
}
