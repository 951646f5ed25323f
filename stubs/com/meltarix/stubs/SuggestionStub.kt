package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the address book's suggestion service:
 * - GET /suggestions/search?q=<text> answers, for the signed-in user, the contacts ("Name" <address>,
 *   cepType EMAIL) and groups (cepType GROUP) it holds that contain the text, case ignored; an empty
 *   text answers all of them. Without a known access token it answers 401.
 * - POST /suggestions/_set/<user> puts in the user's address book: {"contacts": ["\"Name\" <address>"],
 *   "groups": ["name"]}.
 */
internal object SuggestionStub {

    private val addressBooks = mutableMapOf<String, JSONObject>()

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/suggestions/")
        synchronized(this) {
            if (path.startsWith("_set/")) {
                addressBooks[path.removePrefix("_set/")] = JSONObject(StubServers.body(exchange))
                return StubServers.respond(exchange, 204)
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = token?.let(SignInStub::userForToken) ?: return StubServers.respond(exchange, 401)
            val text = StubServers.params(exchange.requestURI.rawQuery)["q"].orEmpty()
            val addressBook = addressBooks[user] ?: JSONObject()
            val suggestions = JSONArray()
            listOf("contacts" to "EMAIL", "groups" to "GROUP").forEach { (list, type) ->
                val entries = addressBook.optJSONArray(list) ?: JSONArray()
                for (i in 0 until entries.length()) {
                    val cep = entries.getString(i)
                    if (cep.contains(text, ignoreCase = true)) suggestions.put(JSONObject().put("cep", cep).put("cepType", type))
                }
            }
            StubServers.respond(exchange, 200, suggestions.toString())
        }
    }
}
