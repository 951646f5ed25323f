package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Stand-in for the news web app: GET /news/ answers a plain news page that shows the device info
 * the app sent ("deviceinfo").
 */
internal object NewsStub {

    fun handle(exchange: HttpExchange) {
        val deviceInfo = StubServers.params(exchange.requestURI.rawQuery)["deviceinfo"].orEmpty()
        val page = "<html><body><h1>News</h1><pre>${deviceInfo.replace("<", "&lt;")}</pre></body></html>"
        StubServers.respond(exchange, 200, page, "text/html")
    }
}
