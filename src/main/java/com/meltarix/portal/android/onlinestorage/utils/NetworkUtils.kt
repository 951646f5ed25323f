/*
 * Reports whether the default network is connected.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils(private val context: Context) {

    /**
     * A missing active network gives null, so the == true check yields false.
     */
    @Suppress("DEPRECATION")
    fun hasActiveNetworkConnection(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
