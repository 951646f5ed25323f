/*
 * Wraps the Retrofit interface of the track-and-trace service. Each call adds a bearer header
 * built from the account's token, runs synchronously on the caller's thread, and turns an I/O
 * failure into RequestException. HTTP error statuses still come back as a Response for the caller
 * to check.
 */
package com.meltarix.portal.android.mail.trackandtrace.network

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.network.responses.GenericOrdersListResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingHistoryResponse
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

/**
 * A filter of the orders list; [value] is what the service's query takes.
 */
sealed interface Filter {
    /**
     * Example: UnreadFilter.UNREAD sends "true", and ALL sends "all".
     */
    val value: String
}

enum class AttachmentsFilter(override val value: String) : Filter { ALL("all"), ATTACHMENT("true") }

enum class UnreadFilter(override val value: String) : Filter { ALL("all"), UNREAD("true") }

/**
 * The track-and-trace service, asked with an account's access token.
 */
class TrackAndTraceCommunicator(private val restInterface: TrackAndTraceRestInterface, private val accessToken: String) {

    /**
     * Pages the list by offset and amount, sending both filters as their value strings.
     */
    @Throws(RequestException::class)
    fun requestGenericOrders(offset: Int, amount: Int, attachmentsFilter: AttachmentsFilter, unreadFilter: UnreadFilter): Response<GenericOrdersListResponse> =
        restInterface.requestGenericOrders(offset, amount, attachmentsFilter.value, unreadFilter.value, authorization()).executeRequest()

    /**
     * The generic orders that hold one mail, looked up by its remote uid.
     */
    @Throws(RequestException::class)
    fun requestGenericOrders(mailUid: String): Response<GenericOrdersListResponse> =
        restInterface.requestGenericOrders(mailUid, authorization()).executeRequest()

    @Throws(RequestException::class)
    fun requestTrackingHistory(shipmentId: String): Response<TrackingHistoryResponse> =
        restInterface.requestTrackingHistory(shipmentId, authorization()).executeRequest()

    private fun authorization() = "Bearer $accessToken"

    /**
     * execute() blocks, so these calls must stay off the main thread. Only IOException is wrapped;
     * other exceptions pass through unchanged.
     */
    private fun <T> Call<T>.executeRequest(): Response<T> = try {
        execute()
    } catch (e: IOException) {
        throw RequestException(e)
    }
}
