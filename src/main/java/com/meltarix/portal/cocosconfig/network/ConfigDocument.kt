package com.meltarix.portal.cocosconfig.network

/**
 * The app's remote config document.
 */
data class ConfigDocument(
    val appMon: AppMon? = null,
) {
    data class AppMon(val enabled: Boolean? = null)
}
