package com.meltarix.portal.android.mail.mailsync.network

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter

/**
 * Lists the ids of a virtual folder's mails at or after the sync point, newest first.
 */
class GetSmartFolderMessageIdsCommand(private val mailSyncModuleAdapter: MailSyncModuleAdapter) {

    /**
     * A sync point of 0 or less sends no after, so ids are listed with no lower bound. A null
     * amount sends no limit.
     */
    fun execute(accountUuid: String, virtualFolder: VirtualFolderEntity, syncPoint: Long, amount: Int? = null): List<String> =
        mailSyncModuleAdapter.getMailSyncServiceCommunicator(accountUuid)
            .getMessageIds(virtualFolder.remoteQuery, syncPoint.takeIf { it > 0 }, amount)
}
