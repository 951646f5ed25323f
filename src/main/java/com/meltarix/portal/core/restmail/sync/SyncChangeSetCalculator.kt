package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.android.mail.mailsync.sync.SyncChangeSet
import com.meltarix.portal.model.Folder

/**
 * Compares a synced page with the stored mails: stored mails the service no longer lists are
 * deleted, listed headers of stored mails update them, the others are inserted.
 */
class SyncChangeSetCalculator(private val database: MailDatabase) {

    /**
     * [allMessageIds] are all ids the service lists for the folder from its sync point on, which
     * covers every stored mail.
     */
    fun calculateChangeSetForFolder(
        account: MailSyncAccount,
        folder: Folder.ImapFolder,
        etag: String?,
        response: RestMessagesHeadersListResponse,
        allMessageIds: Set<String>,
    ): SyncChangeSet {
        // Stored {a, b}, allMessageIds {a}, page {a, c}: b is deleted, a updated, c inserted.
        // Deletions follow allMessageIds; the page only decides update versus insert.
        val stored = database.mailDao().getMails(folder.folderId, account.accountUuid)
        val storedUids = stored.map { it.remoteMailUid }.toSet()
        val (update, insert) = response.mails.partition { it.mailURI in storedUids }
        return SyncChangeSet(stored.filter { it.remoteMailUid !in allMessageIds }.map { it.id }, update, insert)
    }

    /**
     * The changes by folder: under the virtual folder's own [remoteUid] the deletions of the mails
     * it links that the service no longer lists in it, under each IMAP folder's identifier the
     * headers of its mails to update and insert.
     */
    fun calculateChangeSetForVirtualFolder(
        remoteUid: String,
        virtualFolder: Folder.VirtualFolder,
        etag: String?,
        response: RestMessagesHeadersListResponse,
        idsFromServer: Set<String>,
    ): Map<String, SyncChangeSet> {
        // An unknown virtual folder gives no changes at all, not even deletions.
        val accountUuid = database.virtualFolderDao().getVirtualFolder(virtualFolder.folderId)?.accountUid
            ?: return emptyMap()
        val mailDao = database.mailDao()
        val linked = mailDao.getMailsByIds(accountUuid, database.mailVirtualFolderXRefDao().getMailIdsForVirtualFolderId(virtualFolder.folderId))
        val changes = linkedMapOf(
            remoteUid to SyncChangeSet(linked.filter { it.remoteMailUid !in idsFromServer }.map { it.id }, emptyList(), emptyList()),
        )
        // Whether a mail is stored is checked by remote uid across the whole account, not per
        // folder.
        val storedUids = mailDao.getMailsByRemoteUids(accountUuid, response.mails.map { it.mailURI }).map { it.remoteMailUid }.toSet()
        response.mails.groupBy { it.attribute.folderIdentifier }.forEach { (folderIdentifier, mails) ->
            val (update, insert) = mails.partition { it.mailURI in storedUids }
            // The map keeps insertion order, with the virtual folder's deletions first and then
            // one entry per IMAP folder.
            changes[folderIdentifier] = SyncChangeSet(emptyList(), update, insert)
        }
        return changes
    }
}
