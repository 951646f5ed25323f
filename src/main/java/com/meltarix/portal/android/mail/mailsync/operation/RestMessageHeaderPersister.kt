/*
 * Writes synced message headers for one folder into the mail database. updateFolder runs in this
 * order: it deletes by local id, copies flags onto the stored mails, inserts the new mails, and
 * then places the inbox ads again. An insert builds a MailEntity per header, then writes the
 * entities with their trusted dialog data and links each new mail to the stored virtual folders it
 * names; both writes share one transaction.
 */
package com.meltarix.portal.android.mail.mailsync.operation

import android.content.Context
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.data.MessageDataExtractor
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import dagger.Lazy

/**
 * Writes synced message headers into a folder of the mail database: new mails with their trusted
 * dialog data and links to the virtual folders they are in, changed flags of stored mails, and
 * deletions; a folder's changes place the inbox ads among its mails again.
 */
class RestMessageHeaderPersister(
    private val context: Context,
    private val mailSyncRepository: MailSyncRepository,
    private val database: Lazy<MailDatabase>,
    private val mailSyncModuleAdapter: MailSyncModuleAdapter,
) {

    fun updateFolder(
        accountId: Long,
        accountUuid: String,
        folder: Folder.ImapFolder,
        messagesToDelete: Collection<Long?>,
        messagesToUpdate: List<RestMessageHeaderResponse>,
        messagesToInsert: List<RestMessageHeaderResponse>,
    ) {
        // Deletion comes first and uses local ids, not remote URIs.
        mailSyncRepository.deleteMailsByIds(messagesToDelete)
        // Keyed by mailURI; if two headers share a URI, the later one wins.
        val headers = messagesToUpdate.associateBy { it.mailURI }
        // Only mails already stored are updated; a header with no stored mail is skipped here, not
        // inserted.
        val updated = mailSyncRepository.getMailsByRemoteUids(accountUuid, headers.keys.toList()).onEach { mail ->
            val attribute = headers.getValue(mail.remoteMailUid).attribute
            // The service's read flag is inverted into the local unread flag.
            mail.isUnread = !attribute.read
            mail.isAnswered = attribute.replied
            mail.isForwarded = attribute.forwarded
            mail.isStarred = attribute.flagged
            // Updated mails also move to this folder.
            mail.folderId = folder.folderId
        }
        mailSyncRepository.updateList(updated)
        insertMailsToFolder(accountId, accountUuid, folder, messagesToInsert)
        // Runs last, so the ads are placed among the final set of mails.
        mailSyncModuleAdapter.updateInboxAds(accountUuid, folder)
    }

    fun insertMailsToFolder(accountId: Long, accountUuid: String, folder: Folder.ImapFolder, mails: List<RestMessageHeaderResponse>) {
        // An empty list returns before any database access, so no transaction or links are made.
        if (mails.isEmpty()) return
        // Looked up once for all mails; a null folder leaves folderName and folderType null.
        val folderEntity = database.get().folderDao().getFolderById(folder.folderId)
        val entities = mails.map { toMailEntity(it, accountId, accountUuid, folder, folderEntity) }
        mailSyncRepository.runInTransaction {
            // The extra maps are keyed by position in mails, which matches entities because map
            // keeps order; if only the second mail has images, the image map is {1: images}.
            mailSyncRepository.insertOrReplaceMailsList(
                entities,
                trustedDialogImages = mails.indexedBy { it.trustedDialogImages.takeIf(List<String>::isNotEmpty) },
                trustedDialogDiscountOffers = mails.indexedBy { it.discountOffers.takeIf { offers -> offers.isNotEmpty() } },
                schemaOrgMails = mails.indexedBy { it.isSchemaOrg },
            )
            // Runs after the insert inside the transaction, so the new mails already have local
            // ids.
            linkToVirtualFolders(accountUuid, mails)
        }
    }

    /**
     * Leaves out indexes whose value is null, so an empty list or offer set adds no entry.
     */
    private fun <T> List<RestMessageHeaderResponse>.indexedBy(value: (RestMessageHeaderResponse) -> T?): Map<Int, T> =
        mapIndexedNotNull { index, mail -> value(mail)?.let { index to it } }.toMap()

    private fun linkToVirtualFolders(accountUuid: String, mails: List<RestMessageHeaderResponse>) {
        // Maps remote ids to local ids; an identifier the database does not know yields no link.
        val virtualFolderIds = mailSyncRepository.getVirtualFolders(accountUuid).associate { it.remoteUid to it.id }
        val mailIds = mailSyncRepository.getMailsByRemoteUids(accountUuid, mails.map { it.mailURI })
            .associate { it.remoteMailUid to it.id }
        val links = mails.flatMap { mail ->
            mail.attribute.virtualFolderIdentifiers.mapNotNull { identifier ->
                val mailId = mailIds[mail.mailURI]
                val virtualFolderId = virtualFolderIds[identifier]
                // A link needs both the mail and the virtual folder to be stored; if either is
                // missing, that pair is dropped.
                if (mailId != null && virtualFolderId != null) MailVirtualFolderXRefEntity(mailId, virtualFolderId) else null
            }
        }
        mailSyncRepository.insertOrUpdateXRefs(links)
    }

    private fun toMailEntity(
        message: RestMessageHeaderResponse,
        accountId: Long,
        accountUuid: String,
        folder: Folder.ImapFolder,
        folderEntity: FolderEntity?,
    ): MailEntity {
        // The subject, the addresses, the dates and the part flags below all come from this
        // extractor.
        val extractor = MessageDataExtractor(context, message)
        val attribute = message.attribute
        // The pair's first value becomes sealUri and its second trustedLogo; a null pair leaves
        // both null.
        val trustedIcons = mailSyncModuleAdapter.getTrustedMailIcons(accountUuid, message)
        // isTrusted is true only when the security section exists and says the sender is trusted,
        // and folderName keeps the last path segment, so 'INBOX/Archive' gives 'Archive'.
        return MailEntity(
            remoteMailUid = message.mailURI,
            folderId = folder.folderId,
            accountUid = accountUuid,
            accountId = accountId,
            subject = extractor.extractSubject(),
            sender = extractor.extractSender(),
            from = extractor.extractFrom(),
            replyTo = extractor.extractReplyTo(),
            to = extractor.extractTo(),
            cc = extractor.extractCc(),
            bcc = extractor.extractBcc(),
            date = extractor.extractSentDate(),
            internalDate = extractor.extractInternalDate(),
            priority = extractor.extractPriority(),
            dispositionNotificationExpected = extractor.extractDispositionNotificationExpected(),
            bodyUri = null,
            preview = null,
            textBody = null,
            isUnread = !attribute.read,
            isForwarded = attribute.forwarded,
            isAnswered = attribute.replied,
            isStarred = attribute.flagged,
            syncStatus = 0,
            isVisible = true,
            isHidden = 0,
            sealUri = trustedIcons?.first,
            trustedLogo = trustedIcons?.second,
            isTrusted = message.security?.isSenderTrusted == true,
            trustedLogoId = message.security?.let { extractor.extractTrustedLogoId() },
            trustedCheckId = message.security?.let { extractor.extractTrustedCheckId() },
            bodyDownloaded = 0,
            previewDownloaded = 0,
            mailBodyUri = null,
            pgpType = extractor.extractPgpType(),
            hasHtmlDisplayPart = extractor.extractHasHtmlPart(),
            hasDisplayParts = extractor.extractHasDisplayParts(),
            mailType = MessageType.EMAIL.text,
            isOneClickNewsletterUnsubscription = attribute.isOneClickNewsletterUnsubscription,
            newsletterUnsubscribeUri = attribute.newsletterUnsubscribeUri,
            folderName = folderEntity?.path?.split("/")?.last(),
            folderType = folderEntity?.type?.toString(),
        )
    }
}
