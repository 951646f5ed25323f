/*
 * Fetches an account's pending obligation with one authorized GET on the background dispatcher. No
 * token means no request, and any status other than 200 yields null without a report. Network and
 * JSON failures are passed to the adapter and also yield null.
 */
package com.meltarix.portal.android.securityverification.unverifiedlogin

import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.securityverification.SecurityVerificationModuleAdapter
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the server for an account's pending obligation: none when it answers 204, or when the
 * request fails (the failure is reported to the adapter).
 */
class UnverifiedLoginObligationFetcher(
    private val adapter: SecurityVerificationModuleAdapter,
    private val dispatcher: CoroutineDispatcher,
) {

    /**
     * execute blocks, so the call is moved onto the injected dispatcher.
     */
    suspend fun requestObligation(accountId: AccountId): UnverifiedLoginObligation? = withContext(dispatcher) {
        // Without a token nothing is sent and the adapter is not told.
        val token = adapter.getAccessToken(accountId) ?: return@withContext null
        val request = Request.Builder()
            .url(adapter.obligationEndpoint)
            .header("Authorization", "Bearer $token")
            .build()
        try {
            // use closes the response on every path, including the early null.
            adapter.okHttpClient.newCall(request).execute().use { response ->
                if (response.code != 200) return@use null
                // A body missing "id", "device" or "createdAt" throws JSONException, which is
                // reported below.
                val json = JSONObject(response.body!!.string())
                UnverifiedLoginObligation(
                    id = json.getString("id"),
                    accountId = accountId,
                    device = json.getString("device"),
                    createdAt = json.getLong("createdAt"),
                )
            }
        } catch (e: IOException) {
            // Any exception other than IOException or JSONException escapes to the caller.
            adapter.onObligationRequestFailed(e)
            null
        } catch (e: JSONException) {
            adapter.onObligationRequestFailed(e)
            null
        }
    }
}
