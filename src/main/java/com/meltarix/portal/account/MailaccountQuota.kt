package com.meltarix.portal.account

/**
 * The space an account's mailbox has left and the largest mail it takes, in bytes.
 */
data class MailaccountQuota(val freeSpace: Long, val singleMessageLimit: Long, val maxMailSizeBytes: Long) {
    companion object {
        /**
         * Long.MAX_VALUE in every field, so no size check against it can fail.
         */
        @JvmField
        val UNLIMITED = MailaccountQuota(Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE)
    }
}
