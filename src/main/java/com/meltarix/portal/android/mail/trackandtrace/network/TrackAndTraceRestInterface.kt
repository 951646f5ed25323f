/*
 * Declares Retrofit endpoints for order lists and shipment tracking histories; each returns an
 * unexecuted Call that the caller must execute or enqueue, and each sends the caller's
 * Authorization value.
 */
package com.meltarix.portal.android.mail.trackandtrace.network

import com.meltarix.portal.android.mail.trackandtrace.network.responses.GenericOrdersListResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingHistoryResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Query

interface TrackAndTraceRestInterface {

    /**
     * Offset and page size (sent as amount) page the list, and both filters default to all; the
     * token comes last, so callers who rely on the defaults must pass it by name.
     */
    @GET("genericorders")
    @Headers("Accept: application/vnd.ui.tnt.genericorders.list-v3+json")
    fun requestGenericOrders(
            @Query("offset") offset: Int = 0,
            @Query("amount") limit: Int = 50,
            @Query("q.attachments.eq") filterAttachments: String = "all",
            @Query("q.unread.eq") filterUnread: String = "all",
            @Header("Authorization") accessToken: String
            ): Call<GenericOrdersListResponse>

    @GET("genericorders")
    @Headers("Accept: application/vnd.ui.tnt.genericorders.list-v3+json")
    fun requestGenericOrders(
        @Query("q.mailId.eq") mailUid: String,
        @Header("Authorization") accessToken: String
    ): Call<GenericOrdersListResponse>

    /**
     * shipmentId is substituted into the path, which Retrofit URL-encodes by default; this call
     * asks for a separate extended-history media type.
     */
    @GET("shipments/{shipmentId}/trackinghistories")
    @Headers("Accept: application/vnd.ui.tnt.trackingeventhistoryextended-v3+json")
    fun requestTrackingHistory(
            @Path("shipmentId") shipmentId: String,
            @Header("Authorization") accessToken: String
            ): Call<TrackingHistoryResponse>
}
