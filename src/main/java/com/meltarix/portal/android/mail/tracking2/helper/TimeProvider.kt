package com.meltarix.portal.android.mail.tracking2.helper

/**
 * The clock, as Tracking2 reads it.
 */
open class TimeProvider : com.meltarix.portal.util.TimeProvider()
