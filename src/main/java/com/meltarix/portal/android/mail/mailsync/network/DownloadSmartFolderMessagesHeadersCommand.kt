package com.meltarix.portal.android.mail.mailsync.network

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse

/**
 * Downloads a page of a virtual folder's message headers.
 */
class DownloadSmartFolderMessagesHeadersCommand(private val mailSyncModuleAdapter: MailSyncModuleAdapter) {

    /**
     * The newest [pageSize] headers, revalidated with [etag]; or, with a sync point and no etag,
     * the [pageSize] headers before the sync point (the next page of older mails).
     */
    fun execute(
        accountUuid: String,
        virtualFolder: VirtualFolderEntity,
        pageSize: Int,
        ids: List<String> = emptyList(),
        etag: String? = null,
        syncPoint: Long? = null,
    ): RestMessagesHeadersListResponse {
        // With an etag the newest page is asked for, so the sync point goes out as before only
        // without one. A sync point of 0 or less counts as none; for example, no etag and
        // syncPoint 500 send before=500.
        val olderPage = etag == null && syncPoint != null && syncPoint > 0
        // With ids ["a", "b"], the link becomes remoteQuery?ids=a,b.
        val link = if (ids.isEmpty()) virtualFolder.remoteQuery else "${virtualFolder.remoteQuery}?ids=${ids.joinToString(",")}"
        return mailSyncModuleAdapter.getMailSyncServiceCommunicator(accountUuid).getMessageHeaders(
            mailsLink = link,
            amount = pageSize,
            etag = etag,
            before = syncPoint.takeIf { olderPage },
        )
    }
}
