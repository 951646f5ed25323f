/*
 * Retrofit interface of the draft endpoints, resolved against the mail REST base URL by
 * MailCommunicatorProvider, which adds the bearer token and logout handling to each call. Metadata
 * calls return MailMetaInfo parsed by Jackson, while body and preview come back as a raw
 * ResponseBody the caller must close.
 */
package com.meltarix.portal.network.modulecommunicators

import com.meltarix.portal.android.mail.draftsync.network.DraftDeletion
import com.meltarix.portal.android.mail.draftsync.network.DraftUpload
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The mail service's draft calls, signed in with the account's access token.
 */
interface DraftSyncServiceNetworkCommunicator {

    /**
     * Retrofit leaves out a null header, so a null etag asks for the full list.
     */
    @GET("drafts")
    fun getDraftsMetaInfo(@Header("If-None-Match") etag: String?): Call<List<MailMetaInfo>>

    @GET("drafts/{uid}")
    fun getDraftHeaders(@Path("uid") uid: String): Call<MailMetaInfo>

    @GET("drafts/{uid}/body")
    fun getDraftBody(@Path("uid") uid: String): Call<ResponseBody>

    @GET("drafts/{uid}/preview")
    fun getDraftPreview(@Path("uid") uid: String): Call<ResponseBody>

    @POST("drafts")
    fun createDraft(@Body draft: DraftUpload): Call<MailMetaInfo>

    @PUT("drafts/{uid}")
    fun replaceDraft(@Path("uid") uid: String, @Body draft: DraftUpload): Call<MailMetaInfo>

    /**
     * Deletion is a POST to its own path with the deletion in the body, not a DELETE per draft.
     */
    @POST("drafts/delete")
    fun deleteDrafts(@Body deletion: DraftDeletion): Call<ResponseBody>
}
