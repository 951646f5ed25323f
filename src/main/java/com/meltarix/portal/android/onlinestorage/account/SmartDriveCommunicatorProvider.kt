/*
 * Builds a SmartDriveCommunicator for one host account on demand. It pairs the shared OkHttpClient
 * and the base URL from resources with an access token taken from the host.
 */
package com.meltarix.portal.android.onlinestorage.account

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import okhttp3.OkHttpClient

/**
 * A communicator for the account with its access token of the moment.
 */
class SmartDriveCommunicatorProvider(
    private val context: Context,
    private val hostApi: HostApi,
    private val hostAccount: HostAccount,
    private val okHttpClient: OkHttpClient,
) {
    /**
     * Each call creates a new communicator with a token fetched anew. A communicator that is kept
     * keeps the token it was built with.
     */
    fun getSmartDriveCommunicator() =
        SmartDriveCommunicator(okHttpClient, context.getString(R.string.smartdrive_base_url), hostApi.getAccessToken(hostAccount))
}
