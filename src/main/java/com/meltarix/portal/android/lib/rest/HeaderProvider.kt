package com.meltarix.portal.android.lib.rest

import android.content.Context
import android.os.Build

/**
 * The headers the app's requests to its web services carry: the app and its version as the user
 * agent.
 */
open class HeaderProvider(private val context: Context) {

    open fun getHeaders(): Map<String, String> {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // This gives, for example, "<package>/2.3.0 (Android 13)". The class is open so that
        // subclasses can add headers.
        return mapOf("User-Agent" to "${context.packageName}/$versionName (Android ${Build.VERSION.RELEASE})")
    }
}
