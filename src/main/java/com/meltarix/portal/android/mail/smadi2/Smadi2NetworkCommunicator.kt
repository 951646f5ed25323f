/*
 * Declares the call that fetches inbox ads for a request and returns the raw HTTP response body.
 */
package com.meltarix.portal.android.mail.smadi2

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.smadi2.model.GetInboxAdsRequest

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Response

interface Smadi2NetworkCommunicator {
    /**
     * The declared exceptions are visible to Java callers, who must catch RequestException and
     * IOException.
     */
    @Throws(RequestException::class, IOException::class)
    fun getInboxAds(getInboxAdsRequest: GetInboxAdsRequest, onlyDebugAdition: Boolean): Response<ResponseBody>
}
