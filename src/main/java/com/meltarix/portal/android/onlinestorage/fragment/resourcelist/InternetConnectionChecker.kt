/*
 * Asks the application component's network utilities whether a network connection is active.
 * Without one it shows a no-connection snackbar on the given view and returns false. With a null
 * view it only returns the result.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.view.View
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar

/**
 * Checks for a connection and, without one, says so on the view's snackbar.
 */
class InternetConnectionChecker(private val view: View?) {
    fun performConnectionStateCheckAndShowSnackbar(): Boolean {
        val connected = ComponentProvider.getApplicationComponent().networkUtils.hasActiveNetworkConnection()
        if (!connected) {
            view?.let { CloudSnackbar().show(it, R.string.cloud_no_internet_connection) }
        }
        return connected
    }
}
