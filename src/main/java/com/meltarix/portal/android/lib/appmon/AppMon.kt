/*
 * Each public sendEvent overload picks a pipeline path and hands the event name and attributes to
 * post. post wraps them in an envelope with the app id, the config params and the send time. It
 * then resolves the pipeline against the base URL and enqueues the request on the given
 * OkHttpClient. Calls return at once, and failures or non-2xx answers are only logged, never
 * retried or reported to the caller.
 */
package com.meltarix.portal.android.lib.appmon

import android.content.Context
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent
import com.meltarix.portal.android.lib.appmon.events.ErrorEventName
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import com.meltarix.portal.android.lib.appmon.events.SingleDurationEvent
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import timber.log.Timber

/**
 * Application monitoring: posts each event as JSON to its pipeline under the configured base URL,
 * in the background. Monitoring events go to the event pipeline, errors to the error pipeline and
 * durations to the performance pipeline.
 */
class AppMon private constructor(
    private val configuration: AppMonConfiguration,
    private val okHttpClient: OkHttpClient,
) {

    fun sendEvent(event: AppMonEvent) {
        // The when is exhaustive over the sealed AppMonEvent, so a new subclass must be given a
        // pipeline here or this stops compiling.
        val pipeline = when (event) {
            is AppMonEvent.Monitoring -> configuration.eventPipeline
            is AppMonEvent.Error -> configuration.errorPipeline
        }
        // An event with an empty attributes map sends an empty attributes object.
        post(pipeline, event.name, JSONObject(event.attributes))
    }

    fun sendEvent(eventName: MonitoringEventName) = sendEvent(AppMonEvent.Monitoring(eventName))

    fun sendEvent(eventName: ErrorEventName) = sendEvent(AppMonEvent.Error(eventName))

    fun sendEvent(duration: SingleDurationEvent) {
        // Durations carry only durationMillis as attributes; for example, a 250 ms event posts
        // attributes {durationMillis: 250}.
        post(configuration.perfPipeline, duration.name, JSONObject().put("durationMillis", duration.durationMillis))
    }

    private fun post(pipeline: String, name: String, attributes: JSONObject) {
        // Every event gets this envelope; timestamp is the send time in epoch milliseconds, not
        // the time the event happened.
        val body = JSONObject()
            .put("appId", configuration.appId)
            .put("name", name)
            .put("attributes", attributes)
            .put("params", JSONObject(configuration.configParams))
            .put("timestamp", System.currentTimeMillis())
        // URI.resolve treats the pipeline as relative: with base path /a/b/ and pipeline e the
        // path becomes /a/b/e, but with base path /a/b it becomes /a/e, and a pipeline starting
        // with / replaces the whole path.
        val request = Request.Builder()
            .url(configuration.appMonBaseUrl.resolve(pipeline).toString())
            .post(body.toString().toRequestBody(JSON))
            .build()
        // enqueue runs the call on OkHttp's dispatcher threads and returns at once, so sendEvent
        // never blocks the caller.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Timber.w(e, "AppMon event %s not sent", name)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, which OkHttp needs to free the connection; a refused
                // event is only logged.
                response.use { if (!it.isSuccessful) Timber.w("AppMon event %s refused: %s", name, it.code) }
            }
        })
    }

    class Builder {
        /**
         * The only way to create an AppMon, since the constructor is private.
         */
        fun build(context: Context, appMonConfiguration: AppMonConfiguration, okHttpClient: OkHttpClient): AppMon =
            AppMon(appMonConfiguration, okHttpClient)
    }

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
