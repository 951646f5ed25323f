package com.meltarix.portal.android.mail.draftsync.enums

/**
 * Where a draft's attachment comes from: a local file, SmartDrive or a mail it forwards.
 */
enum class DraftAttachmentSourceType(val value: Int) {
    LOCAL_FILESYSTEM(0), SMART_DRIVE(1), FORWARDED(2);

    companion object {
        /**
         * An unknown value falls back to LOCAL_FILESYSTEM, whose attachments are uploaded with
         * their content.
         */
        @JvmStatic
        fun fromInt(value: Int): DraftAttachmentSourceType = entries.firstOrNull { it.value == value } ?: LOCAL_FILESYSTEM
    }
}
