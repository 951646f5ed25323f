package com.meltarix.portal.android.mail.mailsync.repo

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity

/**
 * The virtual folders and their links to mails in the mail database.
 */
class VirtualFolderRepository(private val database: MailDatabase) {

    fun getXrefsForMail(mailId: Long): List<MailVirtualFolderXRefEntity> =
        database.mailVirtualFolderXRefDao().getXrefsForMail(mailId)
}
