package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

/**
 * A search's counts per namespace ("createdate") and value (a day).
 */
data class ResponseDailyAggregation(val namespacesToProperties: Map<String, Map<String, ResponseCount>>)

data class ResponseCount(val count: Int)
