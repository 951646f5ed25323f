package com.meltarix.portal.android.mail.outboxsync.operation.network

import com.meltarix.portal.android.chips.SuggestionResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The address book's suggestion service, signed in with the account's access token.
 */
interface SuggestionCommunicator {

    /**
     * The contacts and groups that contain [query]; all of them for an empty query.
     */
    @GET("search")
    fun getSuggestions(@Query("q") query: String): Call<List<SuggestionResponse>>
}
