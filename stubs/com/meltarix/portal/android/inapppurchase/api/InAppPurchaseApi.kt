package com.meltarix.portal.android.inapppurchase.api

import android.content.Context
import timber.log.Timber

/**
 * Stand-in for the in-app purchase library's facade, whose store billing and purchase facade
 * server can't be had here: the facade request reaches no store and no server, so nothing is
 * bought.
 */
object InAppPurchaseApi {

    fun startIAPFacadeRequest(context: Context) {
        Timber.d("No purchase facade server for %s: nothing is bought", context.packageName)
    }
}
