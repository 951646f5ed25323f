/*
 * Defines the inbox ad endpoint for Retrofit: the request is posted as the body to /inboxads with
 * an Authorization header and versioned media type headers.
 */
package com.meltarix.portal.android.mail.smadi2

import com.meltarix.portal.android.mail.smadi2.model.GetInboxAdsRequest

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface Smadi2RestInterface {

    /**
     * The leading slash makes the path resolve against the host root of the base URL, dropping any
     * path segment the base URL carries.
     */
    @POST("/inboxads")
    fun getInboxAds(
        @Body getInboxAdsRequest: GetInboxAdsRequest,
        @Header("Authorization") accessToken: String,
        @Header("Content-Type") contentType: String = "application/vnd.1and1.mms.inboxadrequest-v1+json",
        @Header("Accept") accept: String = "application/vnd.1and1.mms.inboxadresponse-v1+json"
    ): Call<ResponseBody>
}
