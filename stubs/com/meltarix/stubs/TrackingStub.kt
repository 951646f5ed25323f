package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Stand-in for the tracking endpoints: every request under /tracking/ is a pixel and is recorded
 * as its path and query; GET /tracking/_received answers the recorded pixels, one a line.
 */
internal object TrackingStub {

    private val pixels = mutableListOf<String>()

    fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        if (uri.path == "/tracking/_received") {
            val received = synchronized(pixels) { pixels.toList() }
            StubServers.respond(exchange, 200, received.joinToString("\n"), "text/plain")
        } else {
            synchronized(pixels) { pixels.add(uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")) }
            StubServers.respond(exchange, 200, "GIF89a", "image/gif")
        }
    }
}
