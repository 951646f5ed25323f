package com.meltarix.portal.android.mail.tracking2.model

/**
 * The app as an account's events name it.
 */
data class ClientInfoData(val appVersion: String, val countryCode: String?)
