package com.meltarix.portal.android.cocos

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Fetches config documents from the remote config service: the configuration's context is posted
 * as JSON to its endpoint, under its bundle id, and the answer is the document.
 */
class CocosCommunicator(private val okHttpClient: OkHttpClient) {

    private val mapper = jacksonObjectMapper()

    /**
     * The document as JSON text; an [IOException] when the service cannot be reached or refuses.
     */
    @Throws(IOException::class)
    fun fetchDocument(configuration: CocosConfiguration): String {
        // Jackson writes CocosContext's properties as one JSON object, with generalProperties
        // nested inside it.
        val context = mapper.writeValueAsString(configuration.getCocosContext())
        // The bundle id is appended with no separator, so the endpoint URL must already end where
        // the id belongs.
        val request = Request.Builder()
            .url(configuration.getCocosEndpointUrl() + configuration.getCocosBundleId())
            .post(context.toRequestBody("application/json".toMediaType()))
            .build()
        // use closes the response also when the status check throws.
        okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Config ${configuration.getCocosBundleId()}: HTTP ${response.code}")
            return response.body!!.string()
        }
    }
}
