package com.meltarix.portal.ads.inboxad

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.android.mail.account.data.AccountId
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches inbox ads from the ad server (SmAdi) for an account, signed in with its access token.
 */
class SmAdiCommunicator(
    private val okHttpClient: OkHttpClient,
    private val baseUrl: HttpUrl,
    private val accessToken: (AccountId) -> String?,
) {
    private val mapper = jacksonObjectMapper()

    /**
     * The ads for [query] (see [InboxAdQueryBuilder]); an [IOException] when the server cannot be
     * reached or refuses.
     */
    @Throws(IOException::class)
    fun downloadInboxAds(accountId: AccountId, query: Map<String, String>): SmAdiResponse {
        // addQueryParameter encodes names and values, so query values need no escaping beforehand.
        val url = baseUrl.newBuilder().addPathSegment("inboxads")
            .apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }
            .build()
        // When there is no token, the request goes out without an Authorization header.
        val request = Request.Builder().url(url)
            .apply { accessToken(accountId)?.let { header("Authorization", "Bearer $it") } }
            .build()
        // use closes the response also when the status check throws.
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Inbox ads: HTTP ${response.code}")
            // A missing inboxAds or criteoConfig falls back to its empty default. A body that is
            // not this JSON fails in Jackson, whose parse errors are IOExceptions too.
            return mapper.readValue(response.body!!.string())
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class SmAdiResponse(
        val inboxAds: List<InboxAdResponse> = emptyList(),
        val criteoConfig: CriteoConfig = CriteoConfig(),
    )

    /**
     * The Criteo ad unit to bid on before the next download; empty for none.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class CriteoConfig(val prebiddingAdUnit: String = "")
}
