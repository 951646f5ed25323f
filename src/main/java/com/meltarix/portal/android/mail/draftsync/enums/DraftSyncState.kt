package com.meltarix.portal.android.mail.draftsync.enums

/**
 * Where a draft's latest revision stands with the mail service.
 */
enum class DraftSyncState {
    /**
     * PENDING, DRAFT_TOO_BIG and MAILBOX_QUOTA_EXCEEDED are what DraftSizeCalculator gives before
     * an upload.
     */
    PENDING, SYNCED, GENERIC_ERROR, AUTHORIZATION_ERROR, DRAFT_TOO_BIG, MAILBOX_QUOTA_EXCEEDED
}
