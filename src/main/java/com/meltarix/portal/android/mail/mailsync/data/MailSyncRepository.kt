/*
 * Reads and writes the local mail store for the sync code, through the Room DAOs of a lazily
 * obtained MailDatabase. Each DAO property is a getter, so the database is only built on first use
 * and every access asks it for the DAO again. Mails are written first, and the row ids that come
 * back are then paired by position with the optional trusted-dialog images, discount offers and
 * schema.org flags. Large id lists are split into chunks of 950 before querying. Nothing here
 * opens a transaction on its own, so callers group writes with runInTransaction.
 */
package com.meltarix.portal.android.mail.mailsync.data

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.SchemaOrgMailIdDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogDiscountOfferDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailIdEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.SchemaOrgMailIdEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogDiscountOfferEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.response.DiscountOffer
import com.meltarix.portal.model.Folder.ImapFolder
import com.meltarix.portal.model.Folder.VirtualFolder
import com.meltarix.portal.model.MessageType
import dagger.Lazy
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@Suppress("LongParameterList")
class MailSyncRepository(private val database: Lazy<MailDatabase>) {

    /**
     * A getter, not a stored field: each use calls database.get(), so no DAO is held before the
     * database exists.
     */
    private val mailDao: MailDao get() = database.get().mailDao()
    private val attachmentDao: AttachmentDao get() = database.get().attachmentDao()
    private val mailVirtualFolderXRefDao: MailVirtualFolderXRefDao get() = database.get().mailVirtualFolderXRefDao()
    private val virtualFolderDao: VirtualFolderDao get() = database.get().virtualFolderDao()
    private val folderDao: FolderDao get() = database.get().folderDao()
    private val trustedDialogImageDao: TrustedDialogImageDao get() = database.get().trustedDialogImageDao()
    private val trustedDialogDiscountOfferDao: TrustedDialogDiscountOfferDao
        get() = database.get().trustedDialogDiscountOfferDao()
    private val schemaOrgMailIdDao: SchemaOrgMailIdDao get() = database.get().schemaOrgMailIdDao()

    fun deleteMailsByIds(mailIds: Collection<Long?>) {
        // Deleted in chunks to keep the number of query parameters small
        mailIds.filterNotNull().chunked(950).forEach { mailDao.deleteByIds(it) }
    }

    fun runInTransaction(function: () -> Unit) {
        // Runs the caller's block inside Room's transaction, so a failure in the block rolls back
        // every write it made.
        database.get().runInTransaction { function() }
    }

    suspend fun getMail(remoteMailUid: String): MailEntity? = mailDao.getMail(remoteMailUid)

    fun getMailByRemoteUuid(accountUuid: String, messageMailURI: String): MailEntity? =
        mailDao.getMailByRemoteId(accountUuid, messageMailURI)

    fun getMailsByRemoteUids(accountUuid: String, remoteMailUids: List<String>): List<MailEntity> =
        mailDao.getMailsByRemoteUids(accountUuid, remoteMailUids)

    /**
     * The three maps are keyed by the position of a mail in mailEntities, not by its id; a null
     * map means nothing of that kind is stored.
     */
    fun insertOrReplaceMailsList(
        mailEntities: List<MailEntity>,
        trustedDialogImages: Map<Int, List<String>>? = null,
        trustedDialogDiscountOffers: Map<Int, List<DiscountOffer>>? = null,
        schemaOrgMails: Map<Int, Boolean>? = null,
    ) {
        // The extra rows are paired by index with these returned ids, so the returned list must
        // follow the order of mailEntities.
        val insertedMailsId = mailDao.insertOrReplaceList(mailEntities)
        insertTrustedDialogImages(insertedMailsId, trustedDialogImages)
        insertTrustedDialogDiscountOffers(insertedMailsId, trustedDialogDiscountOffers)
        insertSchemaOrgMails(insertedMailsId, schemaOrgMails)
    }

    private fun insertSchemaOrgMails(mailIds: List<Long>, schemaOrgMails: Map<Int, Boolean>?) {
        // Only an entry equal to true makes a row; false, missing or a null map yields nothing,
        // and the insert is still called, with an empty list then.
        mailIds.mapIndexedNotNull { index, mailId ->
            schemaOrgMails?.get(index)
                .takeIf { it == true }
                ?.let { SchemaOrgMailIdEntity(mailId) }
        }.run {
            schemaOrgMailIdDao.insertSchemaOrgMailIdBlocking(this)
        }
    }

    private fun insertTrustedDialogDiscountOffers(
        mailIds: List<Long>,
        trustedDialogDiscountOffers: Map<Int, List<DiscountOffer>>?,
    ) {
        mailIds
            .mapIndexed { index, mailId ->
                trustedDialogDiscountOffers?.get(index)?.map {
                    // All offers of all mails are flattened into one list and stored with a single
                    // insert call.
                    TrustedDialogDiscountOfferEntity(
                        mailId = mailId,
                        description = it.description.orEmpty(),
                        code = it.discountCode,
                        startsAt = if (it.availabilityStarts.isNullOrEmpty()) {
                            // A missing or empty start counts as available from the moment of
                            // storing.
                            LocalDateTime.now()
                        } else {
                            // ISO_DATE_TIME parsing throws DateTimeParseException on a malformed
                            // string, which aborts the rest of this insert.
                            LocalDateTime.parse(it.availabilityStarts, DateTimeFormatter.ISO_DATE_TIME)
                        },
                        endsAt = if (it.availabilityEnds.isNullOrEmpty()) {
                            // A missing or empty end leaves the offer open-ended.
                            null
                        } else {
                            LocalDateTime.parse(it.availabilityEnds, DateTimeFormatter.ISO_DATE_TIME)
                        },
                    )
                } ?: emptyList()
            }.flatten().run {
                trustedDialogDiscountOfferDao.insertTrustedDialogDiscountOfferBlocking(this)
            }
    }

    private fun insertTrustedDialogImages(
        mailIds: List<Long>,
        trustedDialogImages: Map<Int, List<String>>?,
    ) {
        // Unlike discount offers, images go in with one insert call for each mail that has an
        // entry in the map.
        mailIds.forEachIndexed { index, mailId ->
            trustedDialogImages?.get(index)?.map {
                TrustedDialogImageEntity(mailId = mailId, imageUrl = it)
            }?.run {
                trustedDialogImageDao.insertTrustedDialogImageBlocking(this)
            }
        }
    }

    fun updateNonSuspend(mailEntity: MailEntity) =
        mailDao.updateNonSuspend(mailEntity)

    fun updateList(updatedEntities: List<MailEntity>) =
        mailDao.updateList(updatedEntities)

    /**
     * Only rows whose message type matches EMAIL's text are listed.
     */
    fun getMailUidsForAccount(accountUuid: String) = mailDao.getAllRemoteMailUuids(
        accountUuid,
        MessageType.EMAIL.text,
    )

    fun getVirtualFolders(accountUuid: String): List<VirtualFolderEntity> =
        virtualFolderDao.getVirtualFolders(accountUuid)

    fun insertOrUpdateXRefs(xrefs: List<MailVirtualFolderXRefEntity>) =
        mailVirtualFolderXRefDao.insertOrUpdateList(xrefs)

    fun deleteXRefsByMailIds(mailIds: Set<Long>) = mailVirtualFolderXRefDao.deleteByMailIds(mailIds)

    fun insertAttachmentListBlocking(attachmentEntities: List<AttachmentEntity>) =
        attachmentDao.insertAttachmentListBlocking(attachmentEntities)

    fun getAttachments(mailId: Long): List<AttachmentEntity> = attachmentDao.getAttachments(mailId)

    // -444 is returned when the mail is not stored
    fun getMailId(folder: ImapFolder, mailUid: String): Long = mailDao.getMail(
        folder.folderId,
        mailUid,
    )?.id ?: -444L

    fun getExistingRemoteMailUids(folder: ImapFolder, messageUids: List<String>): List<String> {
        val resultList = mutableListOf<String>()
        // Same 950 limit as deleteMailsByIds; each chunk's distinct uids are appended in chunk
        // order, and an empty input runs no query and returns an empty list.
        messageUids.chunked(950).forEach {
            resultList.addAll(
                mailDao.getSpecificDistinctRemoteMailUids(folder.folderId, it),
            )
        }
        return resultList
    }

    fun getSyncedMailIds(uuid: String, folder: ImapFolder): List<MailIdEntity> =
        mailDao.getSyncedMailIds(uuid, folder.folderId)

    fun getExistingRemoteMailUidsInVirtualFolder(
        virtualFolder: VirtualFolder,
        messageUids: List<String>,
    ): List<String> =
        mailVirtualFolderXRefDao.getExistingMailIdsFor(virtualFolder.folderId, messageUids)

    fun getSyncedMailIdsInVirtualFolder(virtualFolder: VirtualFolder) =
        mailVirtualFolderXRefDao.getSyncedMailIds(virtualFolder.folderId)

    fun getMailIdsForVirtualFolder(virtualFolder: VirtualFolder?) =
        mailVirtualFolderXRefDao.getMailIdsForVirtualFolderId(virtualFolder?.folderId)

    suspend fun getFolder(folderIdentifier: String): FolderEntity? =
        folderDao.getFolder(folderIdentifier)

    suspend fun getNumberOfSyncedMails(virtualFolder: VirtualFolder): Int = virtualFolderDao.getNumberOfSyncedMails(virtualFolder.folderId)
}
