package com.meltarix.portal.android.mail.tracking2.model

/**
 * Container for event related data.
 *
 */
data class EventPayloadData(
    val screenViewId: String,
    val visitId: String,
    val appEventData: AppEventData,
    val mobileDeviceInfo: MobileDeviceInfo
)
