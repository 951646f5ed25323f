package com.meltarix.portal.trackingcrashes

/**
 * A note of what the app did, kept to explain a later crash report.
 */
data class GenericBreadcrumb(
    val message: String,
    val category: String,
    val data: Map<String, String> = emptyMap(),
)
