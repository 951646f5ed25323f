package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetSocketAddress

/**
 * Stand-in for the outside servers the app talks to: one HTTP server on 127.0.0.1:[PORT] that
 * hosts every stand-in under its own path. The app's base URLs (string resources) point here.
 */
object StubServers {

    const val PORT = 18080

    private var server: HttpServer? = null

    /**
     * Starts the stand-ins once per process. A server another class loader of this process started
     * already answers on the port, so a taken port counts as started.
     */
    @JvmStatic
    @Synchronized
    fun start() {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
                createContext("/appmon/", AppMonStub::handle)
                createContext("/tracking/", TrackingStub::handle)
                start()
            }
        } catch (e: BindException) {
            null
        }
    }

    internal fun respond(exchange: HttpExchange, status: Int, body: String = "", contentType: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
