package com.meltarix.portal.android.mail.tracking

/**
 * What a tracked list row saw: shown on screen or clicked.
 */
enum class TrackerType {
    /**
     * Only these two kinds exist, so a `when` over them needs no else branch.
     */
    VIEW,
    CLICK,
}
