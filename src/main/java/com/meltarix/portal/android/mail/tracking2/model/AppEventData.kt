package com.meltarix.portal.android.mail.tracking2.model

/**
 * Who sent an event and when: the app, its brand and user agent id, the account's client info,
 * hashed id, pay-mail state and TC string.
 */
data class AppEventData(
    val timestamp: Long,
    val applicationId: String,
    val brand: Tracking2Brand,
    val uaId: String,
    val clientInfo: ClientInfoData,
    val hashedAccountId: String,
    val isPayMailer: Boolean,
    val tcString: String?,
) : TrackingDataSource
