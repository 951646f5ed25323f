package com.meltarix.portal.android.mail.draftsync.enums

/**
 * A draft's priority, as the mail header's value.
 */
enum class DraftPriority(val value: Int) {
    HIGH(1), NORMAL(3), LOW(5);

    companion object {
        /**
         * An unknown value, such as 2 or 4, falls back to NORMAL (3).
         */
        @JvmStatic
        fun fromInt(value: Int): DraftPriority = entries.firstOrNull { it.value == value } ?: NORMAL
    }
}
