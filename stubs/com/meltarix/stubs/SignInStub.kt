package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONObject

/**
 * Stand-in for the sign-in service, an OAuth 2 authorization-code grant:
 * - /oauth/authorize (GET, or POST from its own form) issues a code for the user given as
 *   login_hint and redirects to redirect_uri with it and the state; without a user it answers a
 *   form that asks for one. An unknown client or another response type than "code" is redirected
 *   with the OAuth error.
 * - POST /oauth/token exchanges a code it issued, once, for tokens; it refuses other codes.
 * - POST /oauth/_endsession/<user> ends the user's session: the tokens issued so far are no
 *   longer the user's, so the services refuse them (401) until the user signs in again.
 */
internal object SignInStub {

    private const val CLIENT_ID = "mail-android"

    private data class Grant(val user: String, val redirectUri: String)

    private val grants = mutableMapOf<String, Grant>()
    private val users = mutableMapOf<String, String>()

    /**
     * The user an access token was issued to.
     */
    fun userForToken(token: String): String? = synchronized(this) { users[token] }

    fun handle(exchange: HttpExchange) {
        val params = StubServers.params(exchange.requestURI.rawQuery) +
            if (exchange.requestMethod == "POST") StubServers.params(StubServers.body(exchange)) else emptyMap()
        val path = exchange.requestURI.path
        when {
            path == "/oauth/authorize" -> authorize(exchange, params)
            path == "/oauth/token" -> token(exchange, params)
            path.startsWith("/oauth/_endsession/") -> {
                synchronized(this) { users.values.removeAll { it == path.removePrefix("/oauth/_endsession/") } }
                StubServers.respond(exchange, 204)
            }
            else -> StubServers.respond(exchange, 404)
        }
    }

    private fun authorize(exchange: HttpExchange, params: Map<String, String>) {
        val redirectUri = params["redirect_uri"] ?: return StubServers.respond(exchange, 400)
        val state = params["state"].orEmpty()
        val user = params["login_hint"].orEmpty()
        when {
            params["client_id"] != CLIENT_ID -> redirect(exchange, redirectUri, "error" to "unauthorized_client", "state" to state)
            params["response_type"] != "code" -> redirect(exchange, redirectUri, "error" to "unsupported_response_type", "state" to state)
            user.isBlank() -> StubServers.respond(exchange, 200, form(params), "text/html")
            else -> {
                val code = UUID.randomUUID().toString()
                synchronized(this) { grants[code] = Grant(user, redirectUri) }
                redirect(exchange, redirectUri, "code" to code, "state" to state)
            }
        }
    }

    private fun token(exchange: HttpExchange, params: Map<String, String>) {
        // Only the authorization-code grant is taken, so the refresh token issued below is refused
        // here, unlike an OAuth 2 server, which exchanges the refresh tokens it issues.
        if (params["grant_type"] != "authorization_code") return error(exchange, 400, "unsupported_grant_type")
        if (params["client_id"] != CLIENT_ID) return error(exchange, 401, "invalid_client")
        val grant = synchronized(this) { grants.remove(params["code"]) }
        if (grant == null || grant.redirectUri != params["redirect_uri"]) return error(exchange, 400, "invalid_grant")
        val accessToken = UUID.randomUUID().toString()
        // This token stays the user's past its 3600-second expires_in until the session is ended,
        // where OAuth 2 has it lapse.
        synchronized(this) { users[accessToken] = grant.user }
        val tokens = JSONObject()
            .put("access_token", accessToken)
            .put("refresh_token", UUID.randomUUID().toString())
            .put("token_type", "Bearer")
            .put("expires_in", 3600)
            .put("login_name", grant.user)
        StubServers.respond(exchange, 200, tokens.toString())
    }

    private fun error(exchange: HttpExchange, status: Int, error: String) =
        StubServers.respond(exchange, status, JSONObject().put("error", error).toString())

    private fun redirect(exchange: HttpExchange, redirectUri: String, vararg params: Pair<String, String>) {
        val query = params.joinToString("&") { (name, value) -> "$name=${URLEncoder.encode(value, "UTF-8")}" }
        exchange.responseHeaders.set("Location", "$redirectUri?$query")
        StubServers.respond(exchange, 302)
    }

    private fun form(params: Map<String, String>): String {
        val hidden = params.filterKeys { it != "login_hint" }.entries.joinToString("") { (name, value) ->
            "<input type=\"hidden\" name=\"$name\" value=\"${value.replace("\"", "&quot;")}\">"
        }
        return "<html><body><form method=\"post\" action=\"/oauth/authorize\">$hidden" +
            "<input name=\"login_hint\" placeholder=\"E-mail address\"><button type=\"submit\">Sign in</button>" +
            "</form></body></html>"
    }
}
