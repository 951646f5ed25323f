package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.ui.maillist.oneinbox.MailListVirtualFolderItem
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * The mail list's folders and rows, as flows of the mail database; rows are read on the IO
 * threads.
 */
class MailListRepo(private val database: MailDatabase, private val preferences: Preferences) {

    /**
     * Passed for each of the queries' three filters. Allowing both true and false means no filter
     * drops a row.
     */
    private val all = listOf(true, false)

    /**
     * The stored folder, following its changes; null once it is gone. No folder is null again at
     * each change of the stored folders, so that the list can fall back to a default folder
     * stored since.
     */
    fun getFolderFlow(folder: Folder): Flow<FolderRepresentation?> = when (folder) {
        is Folder.ImapFolder -> database.folderDao().getFolderByIdFlow(folder.folderId).map { entity ->
            entity?.let { FolderRepresentation(it.accountId, folder, it.type, it.currentlyRefreshing) }
        }
        is Folder.VirtualFolder -> database.virtualFolderDao().getVirtualFolderFlow(folder.folderId).map { entity ->
            entity?.let {
                // The virtual folder's own type is mapped into FolderTypes, so both kinds of
                // folder carry the same kind of type.
                FolderRepresentation(it.accountId, folder, FolderTypes.convertVirtualFolderTypeToFolderType(it.type), it.currentlyRefreshing)
            }
        }
        else -> database.invalidationTracker.createFlow("folder").map { null }
    }

    /**
     * The unified inbox of all accounts' inboxes.
     */
    val unifiedFolderFlow: Flow<FolderRepresentation?> =
        flowOf(FolderRepresentation(UNIFIED_ACCOUNT_ID, Folder.Invalid, FolderTypes.FOLDER_TYPE_UNIFIED_INBOX))

    /**
     * Only stored folders keep a refreshing flag; for any other folder nothing is written.
     */
    suspend fun updateFolderIsRefreshing(folder: Folder, isRefreshing: Boolean) {
        when (folder) {
            is Folder.ImapFolder -> database.folderDao().setCurrentlyRefreshing(folder.folderId, isRefreshing)
            is Folder.VirtualFolder -> database.virtualFolderDao().setCurrentlyRefreshing(folder.folderId, isRefreshing)
            else -> Unit
        }
    }

    /**
     * The hidden state is stored as 1 or 0.
     */
    fun setMailsHidden(mailIds: List<Long>, hidden: Boolean) =
        database.mailDao().updateMailsHiddenState(mailIds.toTypedArray(), if (hidden) 1 else 0)

    /**
     * The rows of the list [folder] stands for, newest first: its mails and the inbox ads stored
     * among them.
     */
    fun getMailItemsFlow(folder: FolderRepresentation): Flow<List<MailListItem>> = when {
        // The unified check must come first: its folder is Folder.Invalid and would otherwise fall
        // through to the empty list. flowOn applies to the map as well, so toItems' queries run on
        // the IO threads.
        folder.accountId == UNIFIED_ACCOUNT_ID -> database.mailDao().getUnifiedInboxMailFlow(all, all, all)
        folder.folder is Folder.ImapFolder -> database.mailDao().getVisibleMailsByFolderIdFlow(folder.folder.folderId, all, all, all)
        folder.folder is Folder.VirtualFolder ->
            database.mailVirtualFolderXRefDao().getVisibleMailsForVirtualFolder(folder.folder.folderId, all, all, all)
        else -> flowOf(emptyList())
    }.map(::toItems).flowOn(Dispatchers.IO)

    /**
     * The rows over the General category's mails under One Inbox: the account's other
     * categories and filters, each with its unread mails.
     */
    fun getOneInboxFoldersFlow(folder: FolderRepresentation): Flow<List<MailListItem>> = flow {
        // No stored account for the id, or a folder other than General, gives one empty list.
        val accountUuid = preferences.getAccount(folder.accountId)?.uuid
        emit(
            if (folder.type != FolderTypes.FOLDER_TYPE_GENERAL || accountUuid == null) {
                emptyList()
            } else {
                // Read once: the flow emits a single list and does not follow later changes to the
                // folders or their unread counts.
                database.virtualFolderDao().getVirtualFolders(accountUuid)
                    .map { MailListVirtualFolderItem(Folder.VirtualFolder(it.id), FolderTypes.convertVirtualFolderTypeToFolderType(it.type), it.name, it.unreadCount) }
                    .filter { it.type != FolderTypes.FOLDER_TYPE_GENERAL && it.type != FolderTypes.FOLDER_TYPE_UNDEFINED_SMART_FOLDER }
            },
        )
    }.flowOn(Dispatchers.IO)

    /**
     * The mails with their trusted images, discount offers and schema.org mark.
     */
    private fun toItems(mails: List<MailListEntity>): List<MailListItem> {
        // One batch query per table for the whole list, not one per mail.
        val ids = mails.map { it.id }
        val images = database.trustedDialogImageDao().getImagesForMails(ids).groupBy({ it.mailId }, { it.imageUrl })
        // One moment for all offers: an offer that ends before it is expired, and one without an
        // end never is.
        val now = LocalDateTime.now()
        val offers = database.trustedDialogDiscountOfferDao().getDiscountOffersForMails(ids).groupBy({ it.mailId }) {
            MailListDiscountOffer(it.endsAt?.isBefore(now) == true)
        }
        // A set, so each mail's membership check does not scan a list.
        val schemaOrgMails = database.schemaOrgMailIdDao().getSchemaOrgMailIds(ids).toSet()
        // Mails without images or offers get empty lists, never null.
        return mails.map { toItem(it, images[it.id].orEmpty(), offers[it.id].orEmpty(), it.id in schemaOrgMails) }
    }

    /**
     * The checks run in order and the first match decides, so Google and Criteo ads are tested
     * before the general inbox ad type.
     */
    private fun toItem(
        mail: MailListEntity,
        trustedImages: List<String>,
        discountOffers: List<MailListDiscountOffer>,
        isSchemaOrgMail: Boolean,
    ): MailListItem = if (MessageType.isGoogleAd(mail.mailType)) {
        MailListGoogleInboxAdItem(mail.id)
    } else if (MessageType.isCriteoAd(mail.mailType)) {
        MailListCriteoInboxAdItem(mail.id)
    } else if (MessageType.isInboxAd(mail.mailType)) {
        MailListInboxAdItem(mail.id, mail.sender, mail.subject.orEmpty())
    } else {
        MailListMailItem(
            id = mail.id,
            accountId = mail.accountId,
            uuid = mail.remoteMailUid,
            sender = mail.sender,
            subject = mail.subject.orEmpty(),
            preview = mail.preview.orEmpty(),
            internalDate = mail.internalDate,
            isUnread = mail.isUnread,
            isStarred = mail.isStarred,
            hasAttachments = mail.hasNonInlineAttachments,
            trustedLogoId = mail.trustedLogoId,
            trustedCheckId = mail.trustedCheckId,
            isSchemaOrgMail = isSchemaOrgMail,
            showTrustedImage = mail.shouldShowPictures,
            trustedImages = trustedImages,
            discountOffers = discountOffers,
        )
    }

    companion object {
        /**
         * The account id of the unified inbox. getMailItemsFlow checks for it before looking at
         * the folder.
         */
        const val UNIFIED_ACCOUNT_ID = -100L
    }
}
