package com.google.android.gms.ads

import android.content.Context

/**
 * Stand-in for Google Mobile Ads' entry point (Play services ads, which no registry here serves):
 * there is no ad SDK and so no ad inspector; opening it reports that as its error.
 */
object MobileAds {
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        listener.onAdInspectorClosed(AdInspectorError("No ad inspector: this build has no ad SDK"))
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}

data class AdInspectorError(val message: String)
