package com.meltarix.portal.android.mail.draftsync.helper

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.mail.draftsync.DraftSyncModuleAdapter
import com.meltarix.portal.android.mail.draftsync.entities.DraftAttachment
import com.meltarix.portal.android.mail.draftsync.entities.Revision
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import java.io.File

/**
 * Whether a revision can go up at all: a draft bigger than the account's maximum mail size is too
 * big, one bigger than the mailbox's free space exceeds the quota.
 */
class DraftSizeCalculator(private val context: Context, private val moduleAdapter: DraftSyncModuleAdapter) {

    fun getExpectedDraftSyncState(accountId: Long, revision: Revision, attachments: List<DraftAttachment>): DraftSyncState {
        // A missing body uri or file counts as 0 bytes, because File.length() gives 0 for a
        // missing file.
        val bodySize = revision.bodyUri?.let { Uri.parse(it).path }?.let { File(it).length() } ?: 0
        // Attachments count by their stored size, not their files. A 2,000-byte body plus 3,000
        // bytes of attachments is 5,000.
        val size = bodySize + attachments.sumOf { it.size }
        return when {
            // The maximum size is checked first, so a draft over both limits is DRAFT_TOO_BIG.
            size > moduleAdapter.getMaxMailSize(accountId) -> DraftSyncState.DRAFT_TOO_BIG
            size > moduleAdapter.getFreeSpaceForAccount(accountId) -> DraftSyncState.MAILBOX_QUOTA_EXCEEDED
            else -> DraftSyncState.PENDING
        }
    }
}
