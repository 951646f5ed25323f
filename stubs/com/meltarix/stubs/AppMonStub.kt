package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Stand-in for the AppMon server: POST /appmon/<pipeline> stores the posted event, GET
 * /appmon/<pipeline> answers the events stored for that pipeline as a JSON array.
 */
internal object AppMonStub {

    private val events = mutableMapOf<String, MutableList<String>>()

    fun handle(exchange: HttpExchange) {
        val pipeline = exchange.requestURI.path.removePrefix("/appmon/")
        when (exchange.requestMethod) {
            "POST" -> {
                val event = exchange.requestBody.use { it.readBytes().decodeToString() }
                synchronized(events) { events.getOrPut(pipeline) { mutableListOf() }.add(event) }
                StubServers.respond(exchange, 202)
            }
            "GET" -> {
                val stored = synchronized(events) { events[pipeline].orEmpty().toList() }
                StubServers.respond(exchange, 200, stored.joinToString(",", "[", "]"))
            }
            else -> StubServers.respond(exchange, 405)
        }
    }
}
