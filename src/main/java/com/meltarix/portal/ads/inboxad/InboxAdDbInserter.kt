package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * Places the stored inbox ads into the mail list: each ad becomes a row of the mail table (its
 * uuid as the remote uid) between the mails of its section's folder, the inbox or the smart-inbox
 * category's virtual folder.
 */
class InboxAdDbInserter(
    private val mailDatabase: MailDatabase,
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val inboxAdPreferences: InboxAdPreferences,
) {
    /**
     * The timestamps for each ad's place in the list come from this inserter.
     */
    private val inboxAdMailListInserter = InboxAdMailListInserter()

    /**
     * Replaces the account's ad rows by its current ads; ads the user deleted and fallback ads
     * stay out. Nothing changes while the list-insertion timeout runs or before the account has
     * an inbox.
     */
    fun refreshInboxAds(account: Account) {
        // Checked before any read, so a running timeout leaves the stored rows exactly as they
        // were.
        if (!inboxAdPreferences.isInsertInboxAdToMailDbAllowed(account.uuid)) return
        val inbox = mailDatabase.folderDao().getFolderByType(account.uuid, FolderTypes.FOLDER_TYPE_INBOX) ?: return
        val ads = inboxAdRoomDatabase.inboxAdDao().getAllInboxAdByAccountUuidBlocking(account.uuid)
            .filter { !it.deleted && !it.isFallbackAd }
        // Deletion and insertion run as one transaction, so the list never sees old ads gone
        // without the new ones, or only part of them.
        mailDatabase.runInTransaction {
            // Old ad rows go first. Otherwise each refresh would add another copy of every ad.
            mailDatabase.mailDao().deleteListedInboxAds(account.uuid)
            ads.groupBy { it.folder }.forEach { (section, sectionAds) ->
                val virtualFolderId = if (section == INBOX_SECTION) {
                    null
                } else {
                    // A section whose virtual folder type the account lacks is skipped, and its
                    // ads stay out.
                    mailDatabase.virtualFolderDao().getVirtualFolderByType(account.uuid, section)?.id ?: return@forEach
                }
                // Inbox ads sit among the inbox's mails. Other sections sit among their virtual
                // folder's mails, and there the folder id is passed as null.
                val mails = mailDatabase.mailDao().getListedMailDates(inbox.id.takeIf { virtualFolderId == null }, virtualFolderId)
                // Each item given back is an ad with the timestamp that sorts it into its place
                // among the mails.
                inboxAdMailListInserter.createListOfInboxAdsAndTimestamp(mails.map { MailItem(it) }.toMutableList(), sectionAds)
                    .forEach { item ->
                        val mailId = mailDatabase.mailDao().insert(item.inboxAdResponse!!.toMailEntity(account, inbox.id, item.internalDate))
                        // The row stays in the inbox folder. Only this cross-reference puts it
                        // into the category's virtual folder.
                        virtualFolderId?.let { mailDatabase.mailVirtualFolderXRefDao().insert(MailVirtualFolderXRefEntity(mailId, it)) }
                    }
            }
        }
    }

    /**
     * date and internalDate both get the list timestamp, so sorting by either keeps the ad in
     * place. sender fills from as well, and isUnread is the reverse of read.
     */
    private fun InboxAdData.toMailEntity(account: Account, folderId: Long, internalDate: Long) = MailEntity(
        remoteMailUid = uuid,
        folderId = folderId,
        accountUid = account.uuid,
        accountId = account.id,
        subject = subject,
        sender = sender,
        from = sender,
        replyTo = null,
        to = null,
        cc = null,
        bcc = null,
        date = internalDate,
        internalDate = internalDate,
        priority = null,
        bodyUri = contentUrl,
        preview = preview,
        textBody = promotext,
        isUnread = !read,
        syncStatus = 0,
        isVisible = true,
        isHidden = 0,
        bodyDownloaded = 0,
        previewDownloaded = null,
        mailBodyUri = imageUrl,
        pgpType = null,
        mailType = type.text,
    )

    private companion object {
        // Ads of this section go into the inbox itself. Any other section name is used as a
        // virtual folder type.
        const val INBOX_SECTION = "inbox"
    }
}
