package com.meltarix.portal.android.mail.tracking2

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The Tracking2 endpoint: batches of events posted as JSON to "events" under [baseUrl].
 */
class Tracking2NetworkCommunicator(private val okHttpClient: OkHttpClient, private val baseUrl: String) {

    /**
     * Whether the endpoint took the batch.
     */
    @Throws(IOException::class)
    fun sendEvents(batch: String): Boolean {
        // baseUrl is joined as is, so it must end with "/": "x/" gives "x/events", while "x" gives
        // "xevents".
        val request = Request.Builder().url(baseUrl + "events").post(batch.toRequestBody("application/json".toMediaType())).build()
        // execute() blocks the calling thread and use closes the response. Non-2xx gives false,
        // and transport errors throw IOException.
        return okHttpClient.newCall(request).execute().use { it.isSuccessful }
    }
}
