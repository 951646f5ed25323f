package com.meltarix.portal.android.lib.appmon

import java.net.URI

/**
 * Where AppMon sends its events: each pipeline is a path under the base URL. The app id and the
 * config params go with every event.
 */
data class AppMonConfiguration(
    val appMonBaseUrl: URI,
    val eventPipeline: String,
    val errorPipeline: String,
    val perfPipeline: String,
    val appId: String,
    val configParams: Map<String, String>,
)
