package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Stand-in for the tracking endpoints: every request under /tracking/ is a pixel and is recorded
 * as its path and query, a Tracking2 batch (a POST under /tracking/tracking2/) as its path and
 * body; GET /tracking/_received answers the recorded requests, one a line. A POST of a
 * status to /tracking/tracking2/_status makes the later batches answer with it.
 */
internal object TrackingStub {

    private val pixels = mutableListOf<String>()
    private var tracking2Status = 200

    fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        if (uri.path == "/tracking/tracking2/_status") {
            tracking2Status = StubServers.body(exchange).trim().toInt()
            StubServers.respond(exchange, 204)
        } else if (uri.path.startsWith("/tracking/tracking2/")) {
            synchronized(pixels) { pixels.add(uri.rawPath + " " + StubServers.body(exchange)) }
            StubServers.respond(exchange, tracking2Status)
        } else if (uri.path == "/tracking/_received") {
            val received = synchronized(pixels) { pixels.toList() }
            StubServers.respond(exchange, 200, received.joinToString("\n"), "text/plain")
        } else {
            synchronized(pixels) { pixels.add(uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")) }
            StubServers.respond(exchange, 200, "GIF89a", "image/gif")
        }
    }
}
