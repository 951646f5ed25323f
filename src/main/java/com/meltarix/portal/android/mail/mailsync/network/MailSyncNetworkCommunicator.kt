/*
 * Talks to one account's mail service through OkHttp and Jackson, building URLs from a base URL.
 * Every public call goes through call(), which runs the request synchronously and hands a 2xx or
 * 304 response to a reader. Any other status is thrown as a ResponseCodeException, and I/O errors
 * are wrapped in RequestException. Each request reads the bearer token again, and requests that
 * carry an etag ask for a 304 when nothing changed.
 */
package com.meltarix.portal.android.mail.mailsync.network

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.mailsync.exception.ResponseCodeException
import com.meltarix.portal.android.mail.mailsync.response.FolderListResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.network.requests.CompositeMailQueryRepresentation
import java.io.IOException
import java.net.HttpURLConnection
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * One account's connection to the mail service's REST interface. Every call fails with a
 * [RequestException]: its cause is the IOException of an unreachable service, or a
 * [ResponseCodeException] for an error status.
 */
class MailSyncNetworkCommunicator(
    private val baseUrl: HttpUrl,
    private val okHttpClient: OkHttpClient,
    private val accessToken: () -> String?,
) {

    /**
     * Unknown JSON fields are ignored, so extra fields from the service do not break parsing.
     */
    private val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    @Throws(RequestException::class)
    fun listFolders(etag: String?): FolderListResponse = call(get("folders", etag)) { response ->
        if (response.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // On a 304 the etag that was sent is kept, so the caller can store it again.
            FolderListResponse(isModified = false, etag = etag)
        } else {
            // The ETag response header replaces any etag parsed from the body; it is null when the
            // header is absent.
            mapper.readValue<FolderListResponse>(response.body!!.string()).copy(etag = response.header(ETAG))
        }
    }

    /**
     * The newest [amount] headers behind [mailsLink], those at or after [after] or before [before]
     * when given. With [etag], an unchanged list comes back as not modified.
     */
    @Throws(RequestException::class)
    fun getMessageHeaders(
        mailsLink: String,
        amount: Int?,
        etag: String? = null,
        after: Long? = null,
        before: Long? = null,
    ): RestMessagesHeadersListResponse {
        // Each parameter is added only when it is non-null: amount 20 and before 1234 give
        // '?amount=20&before=1234'.
        val url = resolve(mailsLink).newBuilder()
            .apply { amount?.let { addQueryParameter("amount", it.toString()) } }
            .apply { after?.let { addQueryParameter("after", it.toString()) } }
            .apply { before?.let { addQueryParameter("before", it.toString()) } }
            .build()
        // On a 304 the zero count and empty list mean the folder is unchanged, not that it is
        // empty.
        return call(request(url, etag)) { response ->
            if (response.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                RestMessagesHeadersListResponse(false, etag, 0, emptyList())
            } else {
                // Missing totalCount or mails fields fall back to the HeadersPage defaults of 0
                // and an empty list.
                val page = mapper.readValue<HeadersPage>(response.body!!.string())
                RestMessagesHeadersListResponse(true, response.header(ETAG), page.totalCount, page.mails)
            }
        }
    }

    /**
     * The ids of the mails behind [mailsLink] at or after [after], newest first.
     */
    @Throws(RequestException::class)
    fun getMessageIds(mailsLink: String, after: Long?, amount: Int? = null): List<String> {
        // The ids are at the mails link plus '/ids', resolved against the base URL.
        val url = resolve("$mailsLink/ids").newBuilder()
            .apply { after?.let { addQueryParameter("after", it.toString()) } }
            .apply { amount?.let { addQueryParameter("amount", it.toString()) } }
            .build()
        return call(request(url, null)) { mapper.readValue<MessageIds>(it.body!!.string()).ids }
    }

    /**
     * The headers that match [query], by the folder they are in.
     */
    @Throws(RequestException::class)
    fun searchForMessages(query: CompositeMailQueryRepresentation): Map<String, List<RestMessageHeaderResponse>> {
        val body = mapper.writeValueAsString(query).toRequestBody(JSON)
        // The query is sent as a JSON POST body, serialized by the same mapper that reads the
        // replies.
        return call(authorized(Request.Builder().url(resolve("search")).post(body))) {
            mapper.readValue<Map<String, List<RestMessageHeaderResponse>>>(it.body!!.string())
        }
    }

    @Throws(RequestException::class)
    fun getTextBody(mailURI: String): String =
        call(request(resolve("mails").newBuilder().addPathSegment(mailURI).addPathSegment("body").build(), null)) {
            it.body!!.string()
        }

    /**
     * If the base URL cannot resolve a path, this throws NullPointerException before any request
     * is sent.
     */
    private fun resolve(path: String): HttpUrl = baseUrl.resolve(path)!!

    private fun get(path: String, etag: String?) = request(resolve(path), etag)

    /**
     * If-None-Match is sent only with an etag, which lets the service reply 304.
     */
    private fun request(url: HttpUrl, etag: String?): Request =
        authorized(Request.Builder().url(url).apply { etag?.let { header("If-None-Match", it) } })

    /**
     * The token is read for each request; a null token means no Authorization header is sent.
     */
    private fun authorized(builder: Request.Builder): Request =
        builder.apply { accessToken()?.let { header("Authorization", "Bearer $it") } }.build()

    private fun <T> call(request: Request, read: (Response) -> T): T {
        try {
            // use closes the response even when the reader throws.
            okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful && response.code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    throw RequestException(ResponseCodeException(response.code))
                }
                return read(response)
            }
        } catch (e: IOException) {
            // Covers connection failures and also body reads inside the reader, because the reader
            // runs inside this try.
            throw RequestException(e)
        }
    }

    /**
     * The defaults apply when the service leaves these fields out.
     */
    private data class HeadersPage(val totalCount: Int = 0, val mails: List<RestMessageHeaderResponse> = emptyList())

    private data class MessageIds(val ids: List<String> = emptyList())

    private companion object {
        const val ETAG = "ETag"
        val JSON = "application/json".toMediaType()
    }
}
