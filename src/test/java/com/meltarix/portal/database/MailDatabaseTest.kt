/*
 * Checks the Room mail database end to end: the schema version on first start, the migration from
 * version 21, and the DAO queries that list, search, update and link mails to virtual folders,
 * along with the converters between ContentValues, entities, cursors and mail models. Rows are
 * built by mailValues, which fills the columns a mail entity needs, and written through the DAOs
 * on the IO dispatcher via io, since Room refuses the main thread the test runs on. The database
 * comes from the application component and opens on first use; the migration test instead builds
 * its own Room database over a file it lays down with plain SQLite.
 */
package com.meltarix.portal.database

import android.appwidget.AppWidgetManager
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.room.Room
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailEntity.Companion.toMailEntity
import com.meltarix.portal.android.database.room.entities.MailSearchEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.core.restmail.sync.virtualfolder.folders.FavoritesFolder
import com.meltarix.portal.database.orm.ExtendedMailConverter
import com.meltarix.portal.database.orm.MailConverter
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MailDatabaseTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the component's database is only opened when a test first touches it.
     */
    private val database by lazy { ComponentProvider.getApplicationComponent().getMailDatabase() }
    private val mailDao by lazy { database.mailDao() }
    private val xRefDao by lazy { database.mailVirtualFolderXRefDao() }

    /** Room refuses the main thread, which the test runs on. */
    private fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

    /**
     * Column names match the mail table; folderPath "INBOX/Work" is what toMailEntity turns into
     * the folder name "Work", and the flags default to an unread, visible, unstarred, not-new
     * mail.
     */
    private fun mailValues(uid: String, folderId: Long, date: Long, accountId: Long = 1) = ContentValues().apply {
        put("remote_mail_uid", uid)
        put("folderId", folderId)
        put("folderPath", "INBOX/Work")
        put("folderType", "0")
        put("account_uid", "account-$accountId")
        put("account_id", accountId)
        put("subject", "Subject $uid")
        put("sender", "Sender $uid")
        put("date", date)
        put("internalDate", date)
        put("syncStatus", 0)
        put("bodyDownloaded", 0)
        put("hasAttachments", false)
        put("isUnread", true)
        put("isForwarded", false)
        put("isAnswered", false)
        put("isStarred", false)
        put("isVisible", true)
        put("isNew", false)
    }

    /**
     * change runs after the defaults, so it can override any column; the returned row id is what
     * insertOrUpdate answers, which stays the same when the same uid is written again.
     */
    private fun insertMail(uid: String, folderId: Long, date: Long, accountId: Long = 1, change: ContentValues.() -> Unit = {}): Long =
        io { mailDao.insertOrUpdate(mailValues(uid, folderId, date, accountId).apply(change).toMailEntity()) }

    /**
     * The uid is built from account and type, and the two flags decide whether the folder's mails
     * may appear in the unified inbox and favourites lists.
     */
    private fun insertFolder(accountId: Long, type: Int = 0, unified: Boolean = true, favourites: Boolean = true): Long = io {
        database.folderDao().insert(
            FolderEntity(
                uid = "folder-$accountId-$type", accountUuid = "account-$accountId", accountId = accountId, name = "Inbox",
                path = "INBOX", type = type, isPartOfAUnifiedInbox = unified, isPartOfAFavoritesAccountFlow = favourites,
            ),
        )
    }

    /**
     * Always account 1 with type "12" and zero counts, so only the uid varies between virtual
     * folders.
     */
    private fun insertVirtualFolder(uid: String): Long = io {
        database.virtualFolderDao().insert(
            VirtualFolderEntity(
                remoteUid = uid, accountUid = "account-1", accountId = 1, name = uid, remoteQuery = "q", type = "12",
                unreadCount = 0, totalMailCount = 0,
            ),
        )
    }

    @Test
    fun firstStartCreatesVersion22() {
        // A fresh install opens straight at version 22, without running any migration.
        assertEquals(22, io { database.openHelper.readableDatabase.version })
    }

    @Test
    fun upgradeFrom21BackfillsSyncPointsFromTheOldestSyncedMail() {
        // The app opens its mail.db at start: the old version is laid down under another name.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mail-21.db").apply { parentFile!!.mkdirs() }, null).use { db ->
            VERSION_21_SCHEMA.forEach(db::execSQL)
            // Folder 7 gets mails below, folder 8 stays empty, to cover both sync-point cases.
            db.execSQL("INSERT INTO folder (_id, uid, accountUuid, accountId, name, path, type, isPartOfAUnifiedInbox, isPartOfAFavoritesAccountFlow) VALUES (7, 'inbox', 'a', 1, 'Inbox', 'INBOX', 0, 1, 1)")
            db.execSQL("INSERT INTO folder (_id, uid, accountUuid, accountId, name, path, type, isPartOfAUnifiedInbox, isPartOfAFavoritesAccountFlow) VALUES (8, 'empty', 'a', 1, 'Empty', 'EMPTY', 0, 1, 1)")
            db.execSQL("INSERT INTO virtualFolders (_id, remoteVirtualFolderUid, accountUuid, accountId, name, remoteQuery, type, unreadCount, totalMailCount, currentlyRefreshing, lastSynced, lastVisit, newMessages, newMailsQuery, clearNewQuery) VALUES (3, 'vf', 'a', 1, 'VF', 'q', '12', 0, 0, 0, 0, 0, 0, '', '')")
            // Mails dated 3000, 1000 and 500; mail 3 is not synced, so the oldest synced mail is
            // the one at 1000, and that is the expected sync point.
            listOf(1 to 3000L, 2 to 1000L, 3 to 500L).forEach { (id, date) ->
                val synced = if (id == 3) 0 else 1
                db.execSQL("INSERT INTO mail (_id, remote_mail_uid, folderId, account_uid, account_id, sender, internalDate, dispositionNotificationExpected, hasAttachments, hasNonInlineAttachments, isUnread, isForwarded, isAnswered, isStarred, syncStatus, isSynced, isVisible, isHidden, trusted, shouldShowPictures, bodyDownloaded, hasImages, hasHtmlDisplayPart, hasDisplayParts, mailType, isOneClickNewsletterUnsubscription, isNew) VALUES ($id, 'm$id', 7, 'a', 1, 's', $date, 0, 0, 0, 0, 0, 0, 0, 0, $synced, 1, 0, 0, 0, 0, 0, 0, 0, 'email', 0, 0)")
                // Every mail is linked to virtual folder 3, so its sync point is backfilled from
                // the same mails.
                db.execSQL("INSERT INTO mailVirtualFolderXRef (mailId, virtualFolderId) VALUES ($id, 3)")
            }
            // Marks the file as version 21, so Room runs the migration to 22 when it opens it.
            db.version = 21
        }

        io {
            // Builds a separate Room database over mail-21.db with all migrations; opening the
            // readable database triggers the upgrade.
            val upgraded = Room.databaseBuilder(context, MailDatabase::class.java, "mail-21.db").addMigrations(*MailDatabase.ALL_MIGRATIONS).build()
            val db = upgraded.openHelper.readableDatabase
            assertEquals(22, db.version)
            db.query("SELECT _id, sync_point FROM folder ORDER BY _id").use {
                // Folder 7 gets 1000 (mail 1 at 3000 is newer, mail 3 at 500 is unsynced); folder
                // 8, with no mails, gets 0.
                it.moveToNext(); assertEquals(1000L, it.getLong(1))
                it.moveToNext(); assertEquals(0L, it.getLong(1))
            }
            db.query("SELECT syncPoint FROM virtualFolders").use { it.moveToNext(); assertEquals(1000L, it.getLong(0)) }
        }
    }

    @Test
    fun listsMailsNewestFirstByFolderAccountUnifiedInboxFavouritesAndVirtualFolder() {
        val inbox = insertFolder(accountId = 1)
        // Account 2's folder is kept out of unified inbox and favourites, so its mail shows only
        // in the per-account list.
        val otherAccount = insertFolder(accountId = 2, unified = false, favourites = false)
        insertMail("old", inbox, 1000)
        insertMail("new", inbox, 3000) { put("isStarred", true) }
        // Hidden, so it is expected in none of the visible lists below, though its date lies
        // between the other two.
        insertMail("hidden", inbox, 2000) { put("isHidden", 1) }
        insertMail("other", otherAccount, 4000, accountId = 2)
        val virtualFolder = insertVirtualFolder("vf")
        io { xRefDao.insertOrUpdateList(listOf(MailVirtualFolderXRefEntity(mailDao.getMailsForUid("old").id, virtualFolder))) }
        // Passed for each filter argument, so both true and false are accepted and nothing is
        // filtered out.
        val all = listOf(true, false)

        io {
            // Newest first: new at 3000 precedes old at 1000.
            assertEquals(listOf("new", "old"), mailDao.getVisibleMailsByFolderIdFlow(inbox, all, all, all).first().map { it.remoteMailUid })
            assertEquals(listOf("new", "old"), mailDao.getMailsForFolder(1, inbox).map { it.remoteMailUid })
            assertEquals(listOf("other"), mailDao.getMailsByAccountIdFlow(2).first().map { it.remoteMailUid })
            // other at 4000 would come first by date, but its folder is not part of the unified
            // inbox.
            assertEquals(listOf("new", "old"), mailDao.getUnifiedInboxMailFlow(all, all, all).first().map { it.remoteMailUid })
            // With listOf(true) as the last filter only the starred mail remains.
            assertEquals(listOf("new"), mailDao.getFavoritesFolderMailFlow(1, all, all, listOf(true)).first().map { it.remoteMailUid })
            assertEquals(listOf("old"), xRefDao.getVisibleMailsForVirtualFolder(virtualFolder, all, all, all).first().map { it.remoteMailUid })
            // The same row through the Rx flowable, read with blockingFirst.
            assertEquals("new", mailDao.getByIdFlowable(mailDao.getMailsForUid("new").id).blockingFirst().remoteMailUid)
        }
    }

    /**
     * Looks up a mail by remote uid for account-1, the account every helper defaults to.
     */
    private suspend fun com.meltarix.portal.android.database.room.dao.MailDao.getMailsForUid(uid: String): MailEntity =
        getByUid(uid, "account-1")

    @Test
    fun searchesFullTextAndSubjectOrSender() {
        val inbox = insertFolder(accountId = 1)
        // One mail matches by subject, the other by sender below; the sender "Invoice Team"
        // differs in case from the search term.
        val invoice = insertMail("invoice", inbox, 2000) { put("subject", "Your invoice") }
        insertMail("hello", inbox, 1000) { put("sender", "Invoice Team") }
        io {
            // Full-text row for the invoice mail, keyed by its row id, with "Please pay" as body.
            database.mailSearchDao().insert(
                MailSearchEntity(invoice, "Your invoice", "Shop", null, null, null, null, null, "Please pay", null, null),
            )
            // The term goes through sanitizeForFTS: the quotes and the leading minus are dropped.
            assertEquals(listOf("invoice"), mailDao.getFullTextSearchFlow("\"-pay\"", 1).first().map { it.remoteMailUid })
            // Sorted by date in the test because the query's order is not asserted: invoice at
            // 2000, then hello at 1000.
            assertEquals(
                listOf("invoice", "hello"),
                mailDao.getVisibleMailsFlowForSearchQuery(1, "invoice").first().sortedByDescending { it.date }.map { it.remoteMailUid },
            )
        }
    }

    @Test
    fun insertOrUpdateAndStateUpdates() {
        val inbox = insertFolder(accountId = 1)
        val id = insertMail("m", inbox, 1000)
        // Same uid and account write the same row: the id is unchanged and the subject is
        // replaced.
        assertEquals(id, insertMail("m", inbox, 1000) { put("subject", "Changed") })
        io {
            assertEquals("Changed", mailDao.getMail(id).subject)
            mailDao.updateMailUnreadState(listOf(id), false)
            mailDao.updateMailStarredState(listOf(id), true)
            mailDao.updateMailsHiddenState(arrayOf(id), 1)
            // Moves by account uid and remote uids, setting folderId to 42.
            mailDao.moveMails("account-1", listOf("m"), 42)
            val mail = mailDao.getMail(id)
            assertFalse(mail.isUnread)
            assertTrue(mail.isStarred)
            assertEquals(1, mail.isHidden)
            assertEquals(42L, mail.folderId)
            mailDao.deleteByUids(listOf("m"))
            // After the delete the unread count for that uid is 0.
            assertEquals(0, mailDao.getUnreadCount(listOf("m")))
        }
    }

    @Test
    fun inboxAdRowsLoseTheirVirtualFolderLinks() {
        val inbox = insertFolder(accountId = 1)
        val mail = insertMail("mail", inbox, 1000)
        // An inbox ad row: mail type email_ad and hidden, which makes areInboxAdsHidden answer 1.
        val ad = insertMail("ad", inbox, 2000) { put("mailType", "email_ad"); put("isHidden", 1) }
        val virtualFolder = insertVirtualFolder("vf")
        io {
            assertEquals(1, mailDao.areInboxAdsHidden("account-1"))
            xRefDao.insertOrUpdateList(listOf(MailVirtualFolderXRefEntity(mail, virtualFolder), MailVirtualFolderXRefEntity(ad, virtualFolder)))
            // Deleting the ads also removes their links, so only the normal mail stays in the
            // virtual folder.
            mailDao.deleteAllInboxAds()
            assertEquals(listOf(mail), xRefDao.getMailIdsForVirtualFolderId(virtualFolder))
        }
    }

    @Test
    fun virtualFolderLinksCountsAndNewFlags() {
        val inbox = insertFolder(accountId = 1)
        // Read but flagged new, to see updateIsNewForMailsIn clear the flag.
        val read = insertMail("read", inbox, 1000) { put("isUnread", false); put("isNew", true) }
        val unread = insertMail("unread", inbox, 2000) { put("isStarred", true) }
        val offers = insertVirtualFolder("offers")
        val favourites = insertVirtualFolder("favourites")
        io {
            xRefDao.insertOrUpdateList(
                listOf(MailVirtualFolderXRefEntity(read, offers), MailVirtualFolderXRefEntity(unread, offers), MailVirtualFolderXRefEntity(unread, favourites)),
            )
            // Answers only the uids from the list that are linked to offers; "unknown" has no row
            // and is left out.
            assertEquals(listOf("read"), xRefDao.getExistingMailIdsFor(offers, listOf("read", "unknown")))
            // Both linked mails count here, though only one is returned as synced below.
            assertEquals(2, xRefDao.getNumberOfSyncedMails(offers))
            // Synced mails here are the unread, unanswered ones.
            assertEquals(listOf("unread"), xRefDao.getSyncedMailIds(offers).map { it.remoteMailUid })
            assertEquals(setOf(offers, favourites), xRefDao.getVirtualFolderIdsForMailIds(listOf(read, unread)).toSet())
            // Clears isNew for the given mail ids.
            xRefDao.updateIsNewForMailsIn(listOf(read))
            assertFalse(mailDao.getMail(read).isNew)

            val counts = VirtualFolderCountHelper(VirtualFolderRepository(database))
            // With 0 both virtual folders linked to the unread mail come back; with 5 none do.
            assertEquals(setOf(Folder.VirtualFolder(offers), Folder.VirtualFolder(favourites)), counts.getRelatedVirtualFoldersCombined(unread, 0).toSet())
            assertTrue(counts.getRelatedVirtualFoldersCombined(unread, 5).isEmpty())

            val favouritesFolder = FavoritesFolder()
            // Favourites match on the starred flag: the starred mail is in, the other is not, and
            // the SQL clause and the condition JSON below express the same rule.
            assertTrue(favouritesFolder.isMailPartOfVirtualFolder(1, mailDao.getMail(unread).toMail(), 0))
            assertFalse(favouritesFolder.isMailPartOfVirtualFolder(1, mailDao.getMail(read).toMail(), 0))
            // The where clause for account 1 is run as raw SQL, and the cursor is converted back
            // to mails.
            mailDao.getMailCursor(SimpleSQLiteQuery("SELECT * FROM mail WHERE " + favouritesFolder.sqliteWhereClause(1))).use {
                assertEquals(listOf("unread"), MailConverter.parseToList(it).map { mail -> mail.remoteMailUid })
            }
            assertEquals(listOf("mail.isStarred.eq:true"), favouritesFolder.getConditionJson())
        }
    }

    @Test
    fun entitiesFromContentValuesAndCursorsToMails() {
        // No database needed: the entity is built straight from the values.
        val entity = mailValues("m", 5, 1000).toMailEntity()
        assertEquals("Work", entity.folderName)
        // Without a priority column the entity gets -1, and without mailType "email".
        assertEquals(-1, entity.priority)
        assertEquals("email", entity.mailType)
        // A missing internalDate becomes 0.
        assertEquals(0L, mailValues("n", 5, 1000).apply { remove("internalDate") }.toMailEntity().internalDate)

        // Only the given columns change: folderPath "Archive/2024" gives the folder name "2024", a
        // null folderType becomes "", and the subject keeps its value.
        entity.updateByValues(ContentValues().apply {
            put("isUnread", false)
            put("textbody", "Hello")
            put("folderPath", "Archive/2024")
            putNull("folderType")
        })
        assertFalse(entity.isUnread)
        assertEquals("Hello", entity.textBody)
        assertEquals("2024", entity.folderName)
        assertEquals("", entity.folderType)
        assertEquals("Subject m", entity.subject)

        val inbox = insertFolder(accountId = 1)
        val id = insertMail("m", inbox, 1000) { put("textbody", "Body") }
        io {
            mailDao.getMailCursor(SimpleSQLiteQuery("SELECT * FROM mail")).use {
                val mail = MailConverter.parseToList(it).single()
                assertEquals(id, mail.id)
                assertEquals(1000L, mail.date)
            }
            // The query adds a constant isSyncEnabled column to the mail columns for
            // ExtendedMailConverter, which reads folderType "0" as 0 and isHidden 0 as false.
            mailDao.getMailCursor(SimpleSQLiteQuery("SELECT mail.*, 1 AS isSyncEnabled FROM mail")).use {
                val extended = ExtendedMailConverter.parseToList(it).single()
                assertEquals("Body", extended.textbody)
                assertEquals(0, extended.folderType)
                assertFalse(extended.isHidden)
            }
        }
    }

    @Test
    fun databaseChangesRefreshTheWidgets() {
        // Inserting a mail is expected to broadcast a widget update, which arrives asynchronously.
        insertMail("m", insertFolder(accountId = 1), 1000)

        val application = shadowOf(context)
        val end = System.currentTimeMillis() + 30_000
        // Polls the recorded broadcasts for up to thirty seconds.
        while (application.broadcastIntents.none { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        // last throws if no update broadcast arrived, failing the test; its data URI names the
        // mail content.
        val refresh = application.broadcastIntents.last { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals("content://${context.packageName}/mail", refresh.dataString)
    }

    /**
     * Run in list order by the migration test, with mail created before the tables whose foreign
     * keys point at it.
     */
    private companion object {
        /** The schema at version 21: version 22 adds the sync points of folders and virtual folders. */
        val VERSION_21_SCHEMA = listOf(
            "CREATE TABLE `mail` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remote_mail_uid` TEXT NOT NULL, `folderId` INTEGER NOT NULL, `account_uid` TEXT NOT NULL, `account_id` INTEGER NOT NULL, `subject` TEXT, `sender` TEXT NOT NULL, `email_from` TEXT, `replyTo` TEXT, `email_to` TEXT, `cc` TEXT, `bcc` TEXT, `date` INTEGER, `internalDate` INTEGER NOT NULL, `priority` INTEGER, `dispositionNotificationExpected` INTEGER NOT NULL, `body` TEXT, `preview` TEXT, `textbody` TEXT, `hasAttachments` INTEGER NOT NULL, `hasNonInlineAttachments` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, `isForwarded` INTEGER NOT NULL, `isAnswered` INTEGER NOT NULL, `isStarred` INTEGER NOT NULL, `syncStatus` INTEGER NOT NULL, `isSynced` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `sealUri` TEXT, `trustedLogo` TEXT, `trusted` INTEGER NOT NULL, `trustedLogoId` TEXT, `trustedCheckId` TEXT, `shouldShowPictures` INTEGER NOT NULL, `bodyDownloaded` INTEGER NOT NULL, `preview_downloaded` INTEGER, `mailBodyURI` TEXT, `pgpType` TEXT, `hasImages` INTEGER NOT NULL, `hasHtmlDisplayPart` INTEGER NOT NULL, `hasDisplayParts` INTEGER NOT NULL, `mailType` TEXT NOT NULL, `isOneClickNewsletterUnsubscription` INTEGER NOT NULL, `newsletterUnsubscribeUri` TEXT, `folderPath` TEXT, `folderType` TEXT, `virtualFolderType` TEXT, `isNew` INTEGER NOT NULL DEFAULT 0)",
            "CREATE UNIQUE INDEX `index_mail_account_uid_remote_mail_uid` ON `mail` (`account_uid`, `remote_mail_uid`)",
            "CREATE TABLE `folder` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT NOT NULL, `accountUuid` TEXT NOT NULL, `accountId` INTEGER NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `type` INTEGER NOT NULL, `etag` TEXT, `isPartOfAUnifiedInbox` INTEGER NOT NULL, `isPartOfAFavoritesAccountFlow` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL DEFAULT 0, `currentlyRefreshing` INTEGER NOT NULL DEFAULT 0, `lastSynced` INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE `attachment` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mailId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `name` TEXT, `size` INTEGER NOT NULL, `status` INTEGER NOT NULL, `contentDescription` TEXT, `localPathUri` TEXT, `temporaryUri` TEXT, `androidStoreData` TEXT, `uri` TEXT NOT NULL, `attachmentId` INTEGER NOT NULL, `contentId` TEXT, `inline` INTEGER NOT NULL, FOREIGN KEY(`mailId`) REFERENCES `mail`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX `index_attachment_uri` ON `attachment` (`uri`)",
            "CREATE TABLE `virtualFolders` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteVirtualFolderUid` TEXT NOT NULL, `accountUuid` TEXT NOT NULL, `accountId` INTEGER NOT NULL, `name` TEXT NOT NULL, `remoteQuery` TEXT NOT NULL, `type` TEXT NOT NULL, `unreadCount` INTEGER NOT NULL, `totalMailCount` INTEGER NOT NULL, `currentlyRefreshing` INTEGER NOT NULL, `lastSynced` INTEGER NOT NULL, `lastVisit` INTEGER NOT NULL, `etag` TEXT, `sortKey` INTEGER, `newMessages` INTEGER NOT NULL DEFAULT 0, `newMailsQuery` TEXT NOT NULL DEFAULT '', `clearNewQuery` TEXT NOT NULL DEFAULT '')",
            "CREATE UNIQUE INDEX `index_virtualFolders_remoteVirtualFolderUid_accountUuid` ON `virtualFolders` (`remoteVirtualFolderUid`, `accountUuid`)",
            "CREATE TABLE `mailVirtualFolderXRef` (`mailId` INTEGER NOT NULL, `virtualFolderId` INTEGER NOT NULL, PRIMARY KEY(`mailId`, `virtualFolderId`), FOREIGN KEY(`mailId`) REFERENCES `mail`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`virtualFolderId`) REFERENCES `virtualFolders`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE VIRTUAL TABLE `mailSearch` USING FTS4(`subject` TEXT, `sender` TEXT, `from` TEXT, `reply` TEXT, `to` TEXT, `cc` TEXT, `bcc` TEXT, `body` TEXT, `preview` TEXT, `hint` TEXT,)",
            "CREATE TABLE `trusteddialogimages` (`imageId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_id` INTEGER NOT NULL, `trustedDialogImageUrl` TEXT NOT NULL, FOREIGN KEY(`_id`) REFERENCES `mail`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE `SchemaOrgMailId` (`mailId` INTEGER PRIMARY KEY NOT NULL, FOREIGN KEY(`mailId`) REFERENCES `mail`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE)",
            "CREATE TABLE `trusteddialogdiscountoffer` (`discountOfferId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mailId` INTEGER NOT NULL, `description` TEXT NOT NULL, `discountCode` TEXT NOT NULL, `availabilityStarts` TEXT NOT NULL, `availabilityEnds` TEXT, FOREIGN KEY(`mailId`) REFERENCES `mail`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE)",
        )
    }
}
