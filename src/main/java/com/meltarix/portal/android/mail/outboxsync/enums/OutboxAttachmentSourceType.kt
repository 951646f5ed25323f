package com.meltarix.portal.android.mail.outboxsync.enums

/**
 * Where an outbox mail's attachment comes from, by the same values as a draft's.
 */
enum class OutboxAttachmentSourceType(val value: Int) {
    LOCAL_FILESYSTEM(0), SMART_DRIVE(1), FORWARDED(2);

    companion object {
        /**
         * An unknown value, such as 7, reads as LOCAL_FILESYSTEM.
         */
        @JvmStatic
        fun fromInt(value: Int): OutboxAttachmentSourceType = entries.firstOrNull { it.value == value } ?: LOCAL_FILESYSTEM
    }
}
