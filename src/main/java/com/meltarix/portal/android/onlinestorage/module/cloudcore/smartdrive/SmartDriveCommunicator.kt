/*
 * Each public call builds its URL with url(), its headers with request() and runs through
 * execute(), which turns an IOException or a non-2xx status into a SmartDriveException and closes
 * the failed response. A successful Response is left open for the caller, which reads and closes
 * it with use or close. Only download and upload take a share; listing, share and operation calls
 * address the account's own paths. Every call blocks the calling thread until the response
 * arrives.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive

import com.meltarix.portal.android.onlinestorage.shares.link.ExternalShareContextWithPin
import com.meltarix.portal.android.onlinestorage.shares.link.ShareInfo
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractOptimisticOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import java.io.File
import java.io.IOException
import java.io.InputStream
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import org.json.JSONObject

/**
 * One account's requests to the RestFS ("SmartDrive") service at [baseUrl]: folder listings,
 * downloads, uploads and operations. A resource of someone else's share is reached under the
 * share's owner and hash, with its PIN. Failures throw [SmartDriveException].
 */
class SmartDriveCommunicator(
    private val okHttpClient: OkHttpClient,
    baseUrl: String,
    private val accessToken: String?,
) {
    /**
     * Parsed once; a malformed base URL makes toHttpUrl throw IllegalArgumentException at
     * construction rather than at the first request.
     */
    private val baseUrl = baseUrl.toHttpUrl()

    @Throws(SmartDriveException::class)
    fun getChildren(resourceId: String): List<Resource> {
        // The whole body is read into memory as text, after which use closes the response.
        val body = execute(request(url(null, "resources", resourceId, "children")).build()).use { it.body!!.string() }
        // A body that is not a JSON object with a resources array throws JSONException here, which
        // is not turned into a SmartDriveException.
        val resources = JSONObject(body).getJSONArray("resources")
        // Keeps the service's order; an empty array gives an empty list.
        return (0 until resources.length()).map { Resource.fromJson(resources.getJSONObject(it)) }
    }

    /**
     * Writes the file's content to [target], through a part file so that [target] only exists
     * once it is whole.
     */
    @Throws(SmartDriveException::class)
    @JvmOverloads
    fun download(resourceId: String, target: File, share: ExternalShareContextWithPin? = null) {
        // For a target of photo.jpg the content is written to photo.jpg.part beside it.
        val part = File(target.path + ".part")
        // The share goes to both url() and request(), so the path is taken under the share and its
        // PIN is sent as a header.
        execute(request(url(share, "resources", resourceId, "content"), share).build()).use { response ->
            try {
                // A failure while reading the stream or writing the file becomes a network error,
                // and target is left untouched.
                part.outputStream().use { response.body!!.byteStream().copyTo(it) }
            } catch (e: IOException) {
                throw SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR)
            }
        }
        part.renameTo(target)
    }

    /**
     * Puts a file into the folder; one of the same name is replaced only when [overwrite] says so.
     */
    @Throws(SmartDriveException::class)
    fun upload(parentResourceId: String, name: String, content: InputStream, overwrite: Boolean, share: ExternalShareContextWithPin?) {
        // No content length is declared, so the stream is sent as it is read instead of being
        // buffered first.
        val body = object : RequestBody() {
            override fun contentType() = "application/octet-stream".toMediaType()
            override fun writeTo(sink: BufferedSink) {
                // use closes the caller's stream once it is written, so this body can be written
                // only once.
                content.source().use { sink.writeAll(it) }
            }
        }
        // addPathSegment percent-encodes the name, so "a b.txt" becomes "a%20b.txt", and overwrite
        // is sent as true or false.
        val url = url(share, "resources", parentResourceId, "children", name).newBuilder()
            .addQueryParameter("overwrite", overwrite.toString()).build()
        execute(request(url, share).put(body).build()).close()
    }

    /**
     * The resource's link share, null when it has none.
     */
    @Throws(SmartDriveException::class)
    fun getShare(resourceId: String): ShareInfo? = try {
        execute(request(url(null, "resources", resourceId, "share")).build()).use { shareInfo(it) }
    } catch (e: SmartDriveException) {
        // Only a 404 means there is no share; any other failure, such as a 403 (NOT_AUTHORIZED),
        // is rethrown. A missing resource also answers 404 and so returns null.
        if (e.errorType != ErrorType.RESOURCE_NOT_FOUND) throw e
        null
    }

    /**
     * OkHttp rejects a POST without a body, so an empty one is sent.
     */
    @Throws(SmartDriveException::class)
    fun createShare(resourceId: String): ShareInfo =
        execute(request(url(null, "resources", resourceId, "share")).post(ByteArray(0).toRequestBody()).build()).use { shareInfo(it) }

    /**
     * A missing shareHash throws JSONException; a missing writable or pinProtected reads as false,
     * and a missing expiration as -1.
     */
    private fun shareInfo(response: Response) = JSONObject(response.body!!.string()).run {
        ShareInfo(getString("shareHash"), optBoolean("writable"), optLong("expiration", -1), optBoolean("pinProtected"))
    }

    @Throws(SmartDriveException::class)
    fun performOperation(operation: AbstractRestFSOperation) {
        val body = operation.toJson().toString().toRequestBody("application/json".toMediaType())
        // Every operation goes to the one operations path; the type field of its JSON tells the
        // service what to do.
        execute(request(url(null, "operations")).post(body).build()).close()
    }

    /**
     * The screen already shows the operation's result; the request is the same.
     */
    @Throws(SmartDriveException::class)
    fun performOptimisticOperationRequest(operation: AbstractOptimisticOperation) = performOperation(operation)

    /**
     * With a base path of /api, owner o and hash h, segments resources, 7, content give
     * /api/shares/o/h/resources/7/content; a share without an external context uses the account's
     * path.
     */
    private fun url(share: ExternalShareContextWithPin?, vararg segments: String): HttpUrl =
        baseUrl.newBuilder().apply {
            share?.externalShareContext?.let { addPathSegments("shares").addPathSegment(it.ownerId).addPathSegment(it.shareHash) }
            segments.forEach { addPathSegment(it) }
        }.build()

    /**
     * Returns the builder so the caller can add a method and body; without them the request is a
     * GET.
     */
    private fun request(url: HttpUrl, share: ExternalShareContextWithPin? = null) = Request.Builder().url(url).apply {
        accessToken?.let { header("Authorization", "Bearer $it") }
        share?.pin?.let { header("X-Share-Pin", it) }
    }

    private fun execute(request: Request): Response {
        val response = try {
            okHttpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR)
        }
        // code is read after close, which is fine because the status line has already been parsed;
        // a 409, for example, becomes RESOURCE_ALREADY_EXISTS.
        if (!response.isSuccessful) {
            response.close()
            throw SmartDriveException(ErrorType.forStatus(response.code))
        }
        return response
    }

    /**
     * The names the service gives its special folders.
     */
    class Aliases(val root: String)

    companion object {
        private val ALIASES = Aliases("ROOT")

        @JvmStatic
        fun getAliases() = ALIASES
    }
}
