package com.meltarix.portal.android.mail.tracking.helper

/**
 * The clocks, as the tracking helpers read them.
 */
open class TimeProvider : com.meltarix.portal.util.TimeProvider()
