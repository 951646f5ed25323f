package com.meltarix.portal.android.mail.tracking

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

/**
 * Sends tracking pixels in the background: a section pixel to the tracking base URL, or any
 * custom pixel URL.
 */
class Tracker(
    private val okHttpClient: OkHttpClient,
    private val trackingBaseUrl: String,
) {

    /**
     * Counts [section] for the account, with [label] as its detail.
     */
    fun callTracker(accountId: Long, section: TrackerSection, label: String) {
        // toHttpUrl throws IllegalArgumentException for a malformed base URL. The builder encodes
        // the query values.
        val url = trackingBaseUrl.toHttpUrl().newBuilder()
            .addQueryParameter("section", section.section)
            .addQueryParameter("label", label)
            .addQueryParameter("account", accountId.toString())
            .build()
        send(Request.Builder().url(url).build())
    }

    fun trackCustomUrl(url: String) {
        // Request.Builder.url throws IllegalArgumentException for a malformed URL.
        send(Request.Builder().url(url).build())
    }

    private fun send(request: Request) {
        // Enqueued, so the caller never waits. A failure is only logged and the pixel is not sent
        // again.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.w(e, "Tracking pixel not sent: %s", request.url)
            }

            override fun onResponse(call: Call, response: Response) {
                // Closing the response frees its connection; the pixel's answer is never read.
                response.close()
            }
        })
    }
}
