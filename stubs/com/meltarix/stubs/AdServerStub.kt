package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the ad servers:
 * - SmAdi: GET /smadi/inboxads answers the ads it holds for the request's section (query
 *   parameter "p.section"), none for another; POST /smadi/_set with {"section", "inboxAds",
 *   "criteoConfig"} puts a section's answer in; GET /smadi/_received lists the queries asked.
 * - the ad tracking URLs it hands out, /adtracking/...: records each hit, listed at
 *   /adtracking/_received.
 * - Criteo's bid server: GET /criteo/bid?adUnit= answers {"price"} of the bid it holds for the ad
 *   unit (204 for none); POST /criteo/_set with {"adUnit", "price"} puts one in.
 * - SMADI2: POST /inboxads records the request's headers and body (listed at
 *   /inboxads/_received) and answers the SmAdi ads held for the body's section.
 */
internal object AdServerStub {

    private val answers = mutableMapOf<String, JSONObject>()
    private val queries = JSONArray()
    private val trackingHits = JSONArray()
    private val bids = mutableMapOf<String, Double>()
    private val smadi2Requests = JSONArray()

    private fun answerFor(section: String?) = answers[section] ?: JSONObject().put("inboxAds", JSONArray())

    @Synchronized
    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = StubServers.params(exchange.requestURI.rawQuery)
        when {
            path == "/smadi/_set" -> {
                val answer = JSONObject(StubServers.body(exchange))
                answers[answer.getString("section")] = answer
                StubServers.respond(exchange, 204)
            }
            path == "/smadi/_received" -> StubServers.respond(exchange, 200, queries.toString())
            path == "/smadi/inboxads" -> {
                queries.put(JSONObject(query).put("authorization", exchange.requestHeaders.getFirst("Authorization")))
                StubServers.respond(exchange, 200, answerFor(query["p.section"]).toString())
            }
            path == "/adtracking/_received" -> StubServers.respond(exchange, 200, trackingHits.toString())
            path.startsWith("/adtracking/") -> {
                trackingHits.put(exchange.requestURI.toString())
                StubServers.respond(exchange, 204)
            }
            path == "/criteo/_set" -> {
                val bid = JSONObject(StubServers.body(exchange))
                bids[bid.getString("adUnit")] = bid.getDouble("price")
                StubServers.respond(exchange, 204)
            }
            path == "/criteo/bid" ->
                bids[query["adUnit"]]?.let { StubServers.respond(exchange, 200, JSONObject().put("price", it).toString()) }
                    ?: StubServers.respond(exchange, 204)
            path == "/inboxads/_received" -> StubServers.respond(exchange, 200, smadi2Requests.toString())
            path == "/inboxads" && exchange.requestMethod == "POST" -> {
                val body = JSONObject(StubServers.body(exchange))
                val headers = JSONObject()
                listOf("Authorization", "Content-Type", "Accept").forEach { headers.put(it, exchange.requestHeaders.getFirst(it)) }
                smadi2Requests.put(JSONObject().put("headers", headers).put("body", body))
                StubServers.respond(exchange, 200, answerFor(body.getJSONObject("aditionContext").optString("section")).toString())
            }
            else -> StubServers.respond(exchange, 404)
        }
    }
}
