package com.meltarix.portal.pcl.actions

/**
 * Data class to carry intent's state for pcl intents
 */
data class PclIntentState internal constructor(
    val doNotOpenTab: String,
    val flag: Int,
    val campaign: String?,
    val action: String,
    val pclId: String?,
    val queryParamNames: Set<String>
)
