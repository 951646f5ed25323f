package com.meltarix.portal.android.mail.mailsync.operation

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.toFolderEntity
import dagger.Lazy

/**
 * Lists an account's folders at the mail service: the IMAP folders go to the app, the virtual
 * folders into the mail database (keeping their sync state), the special folders' names and the
 * list's etag to the account. An unchanged list (same etag) changes nothing.
 */
class ListSmartFolderOperation internal constructor(
    private val mailSyncModuleAdapter: MailSyncModuleAdapter,
    private val database: Lazy<MailDatabase>,
) {

    /**
     * With [force], the list is fetched whole, whatever etag the account has.
     */
    fun execute(accountUuid: String, force: Boolean) {
        // Sending no etag means the service cannot answer not modified.
        val etag = if (force) null else mailSyncModuleAdapter.getFoldersEtag(accountUuid)
        val response = mailSyncModuleAdapter.getMailSyncServiceCommunicator(accountUuid).listFolders(etag)
        // When not modified, folders, special folders and the etag all stay as they are.
        if (!response.isModified) return

        // A folder with a virtualFolderIdentifier is virtual; all others go to the IMAP side.
        val (virtualFolders, imapFolders) = response.folders.partition { it.virtualFolderIdentifier != null }
        mailSyncModuleAdapter.persistNonVirtualFolders(accountUuid, imapFolders)

        val accountId = mailSyncModuleAdapter.getAccountId(accountUuid)
        val virtualFolderDao = database.get().virtualFolderDao()
        // Keyed by remote id to match the listed folders.
        val stored = virtualFolderDao.getVirtualFolders(accountUuid).associateBy { it.remoteUid }
        database.get().runInTransaction {
            virtualFolders.forEachIndexed { index, folder ->
                val existing = stored[folder.virtualFolderIdentifier]
                // The index keeps the service's order; a new folder starts with lastSynced 0.
                val entity = folder.toFolderEntity(accountUuid, accountId, existing?.lastSynced ?: 0L, index.toLong())
                if (existing == null) {
                    virtualFolderDao.insert(entity)
                } else {
                    // Keeps the stored row id, etag and sync point, so a folder listed again does
                    // not resync from the start.
                    virtualFolderDao.update(entity.copy(id = existing.id, etag = existing.etag, syncPoint = existing.syncPoint))
                }
            }
            val listed = virtualFolders.mapNotNull { it.virtualFolderIdentifier }.toSet()
            // Folders no longer listed are deleted in the same transaction as the inserts and
            // updates.
            virtualFolderDao.deleteVirtualFolders(stored.values.filter { it.remoteUid !in listed }.map { it.id })
        }
        mailSyncModuleAdapter.saveSpecialFolders(accountUuid, response.specialFolders)
        // Saved last, so a failure above leaves the old etag and the next run fetches the list
        // again.
        mailSyncModuleAdapter.saveFoldersEtag(accountUuid, response.etag)
    }
}
