package com.meltarix.portal.android.mail.mailsync.sync

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse

private fun SmartFolderSync.fetchMessagesHeadersListResponse(
    numberOfLocalMails: Int,
    account: MailSyncAccount,
    virtualFolder: VirtualFolderEntity,
    eTagAfterCleanUp: String?,
    syncPoint: Long,
): RestMessagesHeadersListResponse {
    // Below 25 local mails, a plain 25-header page is fetched without a sync point. From 25 up,
    // 100 headers are fetched starting at syncPoint.
    return if (numberOfLocalMails < 25) {
        // The empty list passed here means no extra ids are sent with the request.
        downloadSmartFolderMessagesHeadersCommand.execute(
            account.accountUuid,
            virtualFolder,
            25,
            arrayListOf(),
            eTagAfterCleanUp,
        )
    } else {
        downloadSmartFolderMessagesHeadersCommand.execute(
            account.accountUuid,
            virtualFolder,
            100,
            arrayListOf(),
            eTagAfterCleanUp,
            syncPoint,
        )
    }
}
