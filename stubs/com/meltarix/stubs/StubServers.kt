package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder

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
                createContext("/oauth/", SignInStub::handle)
                createContext("/obligation", ObligationStub::handle)
                createContext("/cocos/", CocosStub::handle)
                createContext("/mailrest/", MailRestStub::handle)
                createContext("/news/", NewsStub::handle)
                createContext("/pgpdirectory/", PgpDirectoryStub::handle)
                createContext("/suggestions/", SuggestionStub::handle)
                createContext("/trackandtrace/", TrackAndTraceStub::handle)
                createContext("/smartdrive/", SmartDriveStub::handle)
                createContext("/pcl/", PclStub::handle)
                listOf("/smadi/", "/adtracking/", "/criteo/", "/inboxads").forEach { createContext(it, AdServerStub::handle) }
                start()
            }
        } catch (e: BindException) {
            null
        }
    }

    /**
     * The parameters of a query string or a form body.
     */
    internal fun params(encoded: String?): Map<String, String> =
        encoded.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (name, value) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    internal fun body(exchange: HttpExchange): String = exchange.requestBody.use { it.readBytes().decodeToString() }

    internal fun respond(exchange: HttpExchange, status: Int, body: String = "", contentType: String = "application/json") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
