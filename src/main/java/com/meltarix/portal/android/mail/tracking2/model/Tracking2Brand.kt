package com.meltarix.portal.android.mail.tracking2.model

/**
 * The brand the app is built for.
 */
enum class Tracking2Brand { WEBDE, UNKNOWN }
