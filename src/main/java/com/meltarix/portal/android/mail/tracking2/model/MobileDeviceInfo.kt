package com.meltarix.portal.android.mail.tracking2.model

/**
 * The device an event was sent from.
 */
data class MobileDeviceInfo(val manufacturer: String, val model: String, val osVersion: String) : TrackingDataSource
