package com.meltarix.portal.android.mail.mailsync.sync

import com.meltarix.portal.model.Folder

/**
 * Syncs one kind of folder with the mail service.
 */
interface FolderSync {
    /**
     * Prepares the next sync of [folder]; true when it may run.
     */
    fun preSync(account: MailSyncAccount, folder: Folder): Boolean

    /**
     * Syncs [folder] with the service; a true answer from preSync says the sync may run.
     */
    fun sync(account: MailSyncAccount, folder: Folder)

    /**
     * Fetches the next page of older mails.
     */
    fun loadMore(account: MailSyncAccount, folder: Folder)
}
