package com.meltarix.portal.android.mail.tracking

/**
 * The section a tracking pixel is counted under.
 */
data class TrackerSection(val section: String)
