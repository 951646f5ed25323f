/*
 * Reads the active network from Android's ConnectivityManager on each call, returning null when
 * none is active; NetworkInfo is deprecated, hence the suppression.
 */
package com.meltarix.portal.android.mail.operationqueue.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * The device's network connection.
 */
class ConnectivityManagerWrapper(private val context: Context) {
    @Suppress("DEPRECATION")
    fun getActiveNetworkInfo(): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
}
