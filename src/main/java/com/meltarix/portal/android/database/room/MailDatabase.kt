/*
 * Declares the Room database that stores mail, folders, attachments, virtual folders, search rows
 * and trusted-dialog data at schema version 22, and exposes one DAO accessor per area for the rest
 * of the app. Room generates the concrete class and validates the tables it opens against the
 * entity list. The companion object holds a chain of single-step migrations, each taking an
 * existing database from version N to N+1 with raw SQL. ALL_MIGRATIONS gathers every step so a
 * Room builder can register them together. Room then runs, in order, the steps from the stored
 * version up to 22.
 */
package com.meltarix.portal.android.database.room

import android.database.Cursor
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.meltarix.portal.android.database.room.dao.AttachmentDao
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailDao
import com.meltarix.portal.android.database.room.dao.MailSearchDao
import com.meltarix.portal.android.database.room.dao.MailVirtualFolderXRefDao
import com.meltarix.portal.android.database.room.dao.RawDao
import com.meltarix.portal.android.database.room.dao.SchemaOrgMailIdDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogDiscountOfferDao
import com.meltarix.portal.android.database.room.dao.TrustedDialogImageDao
import com.meltarix.portal.android.database.room.dao.VirtualFolderDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailSearchEntity
import com.meltarix.portal.android.database.room.entities.MailVirtualFolderXRefEntity
import com.meltarix.portal.android.database.room.entities.SchemaOrgMailIdEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogDiscountOfferEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity

/**
 * The version must equal the target of the last migration. After upgrading, Room compares the
 * resulting tables with these entities and fails to open on a mismatch, so every hand-written
 * CREATE below has to match the entity definitions exactly. exportSchema = false means no schema
 * JSON is written at build time.
 */
@Database(
    entities = [
        MailEntity::class,
        FolderEntity::class,
        AttachmentEntity::class,
        VirtualFolderEntity::class,
        MailVirtualFolderXRefEntity::class,
        MailSearchEntity::class,
        TrustedDialogImageEntity::class,
        SchemaOrgMailIdEntity::class,
        TrustedDialogDiscountOfferEntity::class,
    ],
    version = 22,
    exportSchema = false,
)
/**
 * Registers DateTimeConverter for all entities and DAOs of this database, so fields of the types
 * it converts are stored as columns SQLite can hold.
 */
@TypeConverters(DateTimeConverter::class)
abstract class MailDatabase : RoomDatabase() {

    /**
     * Room generates the body of each abstract DAO accessor; all of them operate on the same
     * underlying database connection.
     */
    abstract fun mailDao(): MailDao

    abstract fun attachmentDao(): AttachmentDao

    abstract fun folderDao(): FolderDao

    abstract fun rawDao(): RawDao

    abstract fun virtualFolderDao(): VirtualFolderDao

    abstract fun mailVirtualFolderXRefDao(): MailVirtualFolderXRefDao

    abstract fun trustedDialogImageDao(): TrustedDialogImageDao

    abstract fun schemaOrgMailIdDao(): SchemaOrgMailIdDao

    abstract fun trustedDialogDiscountOfferDao(): TrustedDialogDiscountOfferDao

    abstract fun mailSearchDao(): MailSearchDao

    /**
     * Each Migration(from, to) runs only when Room finds the stored version equal to from. The
     * platform open helper performs upgrades inside a transaction, so a failing statement rolls
     * back that upgrade.
     */
    companion object {

        /**
         * Added columns are nullable with no default, so every existing mail row gets NULL in
         * both.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE 'mail' ADD COLUMN 'folderPath' TEXT")
                db.execSQL("ALTER TABLE 'mail' ADD COLUMN 'folderType' TEXT")
            }
        }

        /**
         * Clears the stored etag on every folder row; no other column or table is touched.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("UPDATE 'folder' SET 'etag'=NULL")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // IF EXISTS keeps these drops from failing on installs where the tables were never
                // created.
                db.execSQL("DROP TABLE IF EXISTS 'mailGroupXRef'")
                db.execSQL("DROP TABLE IF EXISTS 'groups'")

                // The column list must match VirtualFolderEntity as it stood at version 4, because
                // Room validates the table after the chain ends.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'virtualFolders' (" +
                        "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "'remoteVirtualFolderUid' TEXT NOT NULL, " +
                        "'accountUuid' TEXT NOT NULL, " +
                        "'accountId' INTEGER NOT NULL, " +
                        "'name' TEXT NOT NULL, " +
                        "'remoteQuery' TEXT NOT NULL, " +
                        "'type' TEXT NOT NULL, " +
                        "'unreadCount' INTEGER NOT NULL, " +
                        "'totalMailCount' INTEGER NOT NULL, " +
                        "'currentlyRefreshing' INTEGER NOT NULL, " +
                        "'lastSynced' INTEGER NOT NULL, " +
                        "'lastVisit' INTEGER NOT NULL)",
                )

                // Links a mail to a virtual folder through the folder's (remoteVirtualFolderUid,
                // accountUuid) pair. Deleting either side removes the link through the cascades.
                // SQLite needs a unique index on the parent columns; it checks this only when rows
                // are written, so the index created next can follow this table.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'mailVirtualFolderXRef' (" +
                        "'mailId' INTEGER NOT NULL, " +
                        "'virtualFolderUid' TEXT NOT NULL, " +
                        "'accountUuid' TEXT NOT NULL, " +
                        "PRIMARY KEY('mailId', 'virtualFolderUid', 'accountUuid'), " +
                        "FOREIGN KEY('mailId') REFERENCES 'mail'('_id') " +
                        "ON UPDATE NO ACTION ON DELETE CASCADE , " +
                        "FOREIGN KEY('virtualFolderUid', 'accountUuid') " +
                        "REFERENCES 'virtualFolders'('remoteVirtualFolderUid', 'accountUuid') " +
                        "ON UPDATE NO ACTION ON DELETE CASCADE )",
                )

                // Makes (remoteVirtualFolderUid, accountUuid) unique, which is the parent key the
                // composite foreign key above relies on.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS 'index_virtualFolders_remoteVirtualFolderUid_accountUuid' " +
                        "ON 'virtualFolders' ('remoteVirtualFolderUid', 'accountUuid')",
                )
            }
        }

        /**
         * Nullable column, so existing virtual folders start with a NULL etag.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE 'virtualFolders' ADD COLUMN 'etag' TEXT")
            }
        }

        /**
         * Replaces the uid/account-keyed link table with one keyed by the virtual folder's integer
         * _id. Dropping it first discards every existing mail-to-virtual-folder link.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS 'mailVirtualFolderXRef'")
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'mailVirtualFolderXRef' (" +
                        "'mailId' INTEGER NOT NULL, " +
                        "'virtualFolderId' INTEGER NOT NULL, " +
                        "PRIMARY KEY('mailId', 'virtualFolderId'), " +
                        "FOREIGN KEY('mailId') REFERENCES 'mail'('_id') " +
                        "ON UPDATE NO ACTION ON DELETE CASCADE , " +
                        "FOREIGN KEY('virtualFolderId') REFERENCES 'virtualFolders'('_id') " +
                        "ON UPDATE NO ACTION ON DELETE CASCADE )",
                )
            }
        }

        /**
         * Nullable column; existing virtual folders get NULL until written.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE 'virtualFolders' ADD COLUMN 'sortKey' INTEGER")
            }
        }

        /**
         * Nullable column; existing mail rows get NULL.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE 'mail' ADD COLUMN 'virtualFolderType' TEXT")
            }
        }

        /**
         * Widens uniqueness to include folderId. For example, a mail with remote uid 42 in account
         * A may now exist once in Inbox and once in Archive, where the old index allowed only one
         * row.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DROP INDEX IF EXISTS 'index_mail_account_uid_remote_mail_uid'")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'index_mail_account_uid_remote_mail_uid_folderId' ON 'mail' ('account_uid', 'remote_mail_uid', 'folderId')")
            }
        }

        /**
         * Returns to the narrower unique index. All mail rows are deleted before it is created,
         * because rows sharing (account_uid, remote_mail_uid) across folders would make CREATE
         * UNIQUE INDEX fail.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DROP INDEX IF EXISTS 'index_mail_account_uid_remote_mail_uid_folderId'")
                db.execSQL("DELETE FROM mail")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'index_mail_account_uid_remote_mail_uid' ON 'mail' ('account_uid', 'remote_mail_uid')")
            }
        }

        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // With legacy_alter_table on, renaming mail does not rewrite foreign keys in other
                // tables to point at mail_old. Those references keep naming mail and resolve to
                // the new table once mail_old is dropped.
                db.execSQL("PRAGMA legacy_alter_table=ON")
                db.execSQL("ALTER TABLE mail RENAME TO mail_old")
                // The index moves with the renamed table under its old name, so it must be dropped
                // to free that name for the index on the new table.
                db.execSQL("DROP INDEX IF EXISTS index_mail_account_uid_remote_mail_uid")
                // Rebuilds mail with the full column set that MailEntity expects at this version.
                // The rename-create-copy-drop sequence is the way to change column definitions
                // that ALTER TABLE cannot alter.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `mail` (" +
                        "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`remote_mail_uid` TEXT NOT NULL, " +
                        "`folderId` INTEGER NOT NULL, " +
                        "`account_uid` TEXT NOT NULL, " +
                        "`account_id` INTEGER NOT NULL, " +
                        "`subject` TEXT, " +
                        "`sender` TEXT NOT NULL, " +
                        "`email_from` TEXT, " +
                        "`replyTo` TEXT, " +
                        "`email_to` TEXT, " +
                        "`cc` TEXT, " +
                        "`bcc` TEXT, " +
                        "`date` INTEGER, " +
                        "`internalDate` INTEGER NOT NULL, " +
                        "`priority` INTEGER, " +
                        "`dispositionNotificationExpected` INTEGER NOT NULL, " +
                        "`body` TEXT, " +
                        "`preview` TEXT, " +
                        "`textbody` TEXT, " +
                        "`hasAttachments` INTEGER NOT NULL, " +
                        "`hasNonInlineAttachments` INTEGER NOT NULL, " +
                        "`isUnread` INTEGER NOT NULL, " +
                        "`isForwarded` INTEGER NOT NULL, " +
                        "`isAnswered` INTEGER NOT NULL, " +
                        "`isStarred` INTEGER NOT NULL, " +
                        "`syncStatus` INTEGER NOT NULL, " +
                        "`isSynced` INTEGER NOT NULL, " +
                        "`isVisible` INTEGER NOT NULL, " +
                        "`isHidden` INTEGER NOT NULL, " +
                        "`sealUri` TEXT, " +
                        "`trustedLogo` TEXT, " +
                        "`trusted` INTEGER NOT NULL, " +
                        "`trustedLogoId` TEXT, " +
                        "`trustedCheckId` TEXT, " +
                        "`shouldShowPictures` INTEGER NOT NULL, " +
                        "`bodyDownloaded` INTEGER NOT NULL, " +
                        "`preview_downloaded` INTEGER, " +
                        "`mailBodyURI` TEXT, " +
                        "`pgpType` TEXT, " +
                        "`hasImages` INTEGER NOT NULL, " +
                        "`hasHtmlDisplayPart` INTEGER NOT NULL, " +
                        "`hasDisplayParts` INTEGER NOT NULL, " +
                        "`mailType` TEXT NOT NULL, " +
                        "`isOneClickNewsletterUnsubscription` INTEGER NOT NULL, " +
                        "`newsletterUnsubscribeUri` TEXT, " +
                        "`folderPath` TEXT, " +
                        "`folderType` TEXT, " +
                        "`virtualFolderType` TEXT)",
                )
                // mail_old carried a unique index on the same columns, so the copy below cannot
                // hit a duplicate key.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS 'index_mail_account_uid_remote_mail_uid' ON 'mail' ('account_uid', 'remote_mail_uid')")

                // Copies every row with its original _id, so attachment and cross-reference rows
                // that point at mail._id still match. Inserting explicit ids also raises the
                // AUTOINCREMENT counter to the highest copied id.
                db.execSQL(
                    """
                INSERT INTO mail (
                    _id, remote_mail_uid, folderId, account_uid, account_id, subject, sender, email_from, replyTo, 
                    email_to, cc, bcc, date, internalDate, priority, dispositionNotificationExpected, body, preview, 
                    textbody, hasAttachments, hasNonInlineAttachments, isUnread, isForwarded, isAnswered, isStarred, 
                    syncStatus, isSynced, isVisible, isHidden, sealUri, trustedLogo, trusted, trustedLogoId, 
                    trustedCheckId, shouldShowPictures, bodyDownloaded, preview_downloaded, mailBodyURI, pgpType, 
                    hasImages, hasHtmlDisplayPart, hasDisplayParts, mailType, isOneClickNewsletterUnsubscription, 
                    newsletterUnsubscribeUri, folderPath, folderType, virtualFolderType
                ) SELECT 
                    _id, remote_mail_uid, folderId, account_uid, account_id, subject, sender, email_from, replyTo, 
                    email_to, cc, bcc, date, internalDate, priority, dispositionNotificationExpected, body, preview, 
                    textbody, hasAttachments, hasNonInlineAttachments, isUnread, isForwarded, isAnswered, isStarred, 
                    syncStatus, isSynced, isVisible, isHidden, sealUri, trustedLogo, trusted, trustedLogoId, 
                    trustedCheckId, shouldShowPictures, bodyDownloaded, preview_downloaded, mailBodyURI, pgpType, 
                    hasImages, hasHtmlDisplayPart, hasDisplayParts, mailType, isOneClickNewsletterUnsubscription, 
                    newsletterUnsubscribeUri, folderPath, folderType, virtualFolderType 
                FROM mail_old
                    """.trimIndent(),
                )
                // Dropped only after the copy succeeds; an error earlier aborts the upgrade before
                // the old data is lost.
                db.execSQL("DROP TABLE mail_old")
            }
        }

        /**
         * Each image row belongs to one mail through _id. It is removed automatically when that
         * mail is deleted, and several images may share one mail.
         */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `trusteddialogimages` (`imageId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_id` INTEGER NOT NULL, `trustedDialogImageUrl` TEXT NOT NULL, FOREIGN KEY(`_id`) REFERENCES `mail`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE)")
            }
        }

        /**
         * Deletes attachment rows whose uri begins with the literal prefix "../Mail/". LIKE
         * matches ASCII letters case-insensitively by default, so "../mail/a.pdf" is removed too.
         */
        val MIGRATION_12_13: Migration = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("DELETE FROM attachment WHERE uri LIKE '../Mail/%'")
            }
        }

        /**
         * SQLite rejects adding a NOT NULL column without a non-null default, so each column
         * carries one and existing virtual folders receive it.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE 'virtualFolders' ADD COLUMN 'newMessages' INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE 'virtualFolders' ADD COLUMN 'newMailsQuery' TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE 'virtualFolders' ADD COLUMN 'clearNewQuery' TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Existing mail rows all get isNew = 0.
         */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE 'mail' ADD COLUMN 'isNew' INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Creates the full-text search table empty; nothing here fills it from mail. FTS4 stores
         * every column as text, so the declared types have no effect.
         */
        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE VIRTUAL TABLE IF NOT EXISTS `mailSearch` USING FTS4(" +
                        "`subject` TEXT, " +
                        "`sender` TEXT, " +
                        "`from` TEXT, " +
                        "`reply` TEXT, " +
                        "`to` TEXT, " +
                        "`cc` TEXT, " +
                        "`bcc` TEXT, " +
                        "`body` TEXT" +
                        ")",
                )
            }
        }

        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // mailId is the primary key, so a mail has at most one row here. ON UPDATE CASCADE
                // makes the row follow a change of mail._id, and ON DELETE CASCADE removes it with
                // the mail.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `SchemaOrgMailId` (" +
                        "`mailId` INTEGER PRIMARY KEY NOT NULL, " +
                        "FOREIGN KEY(`mailId`) REFERENCES `mail`(`_id`) " +
                        "ON UPDATE CASCADE ON DELETE CASCADE" +
                        ")",
                )
                // Unlike SchemaOrgMailId, mailId is not unique here, so a mail can carry several
                // offers. availabilityStarts is required while availabilityEnds may be NULL.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `trusteddialogdiscountoffer` (" +
                        "`discountOfferId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`mailId` INTEGER NOT NULL, " +
                        "`description` TEXT NOT NULL, " +
                        "`discountCode` TEXT NOT NULL, " +
                        "`availabilityStarts` TEXT NOT NULL, " +
                        "`availabilityEnds` TEXT, " +
                        "FOREIGN KEY(`mailId`) " +
                        "REFERENCES `mail`(`_id`) " +
                        "ON UPDATE CASCADE ON DELETE CASCADE" +
                        ")",
                )
            }
        }

        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Removes attachments whose mail no longer exists, so every row copied into the
                // rebuilt table satisfies its foreign key on mail._id.
                db.execSQL("DELETE FROM attachment WHERE mailId NOT IN (SELECT _id FROM mail)")
                // The index would move with the renamed table; dropping it frees the name for the
                // new table's index.
                db.execSQL("DROP INDEX IF EXISTS 'index_attachment_uri'")
                val tmpTableName = "attachment_old"
                db.execSQL("ALTER TABLE attachment RENAME TO $tmpTableName")
                // The new definition adds a foreign key with ON DELETE CASCADE, so deleting a mail
                // removes its attachments.
                db.execSQL(
                    "CREATE TABLE `attachment` (" +
                        "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`mailId` INTEGER NOT NULL, " +
                        "`contentType` TEXT NOT NULL, " +
                        "`name` TEXT, " +
                        "`size` INTEGER NOT NULL, " +
                        "`status` INTEGER NOT NULL, " +
                        "`contentDescription` TEXT, " +
                        "`localPathUri` TEXT, " +
                        "`temporaryUri` TEXT, " +
                        "`androidStoreData` TEXT, " +
                        "`uri` TEXT NOT NULL, " +
                        "`attachmentId` INTEGER NOT NULL, " +
                        "`contentId` TEXT, " +
                        "`inline` INTEGER NOT NULL, " +
                        "FOREIGN KEY(`mailId`) " +
                        "REFERENCES `mail`(`_id`) " +
                        "ON UPDATE NO ACTION ON DELETE CASCADE " +
                        ")",
                )
                // uri becomes unique. If two copied rows share a uri, the INSERT below fails and
                // the whole upgrade rolls back.
                db.execSQL("CREATE UNIQUE INDEX `index_attachment_uri` ON `attachment` (`uri`)")
                // _id is not copied, so AUTOINCREMENT assigns fresh ids and old attachment _id
                // values are not preserved. mailId and the other columns are carried over
                // unchanged.
                db.execSQL(
                    "INSERT INTO `attachment` " +
                        "(`mailId`, `contentType`, `name`, `size`, `status`, `contentDescription`, `localPathUri`, " +
                        "`temporaryUri`, `androidStoreData`, `uri`, `attachmentId`, `contentId`, `inline`) " +
                        "SELECT `mailId`, `contentType`, `name`, `size`, `status`, `contentDescription`, " +
                        "`localPathUri`, `temporaryUri`, `androidStoreData`, `uri`, `attachmentId`, `contentId`, " +
                        "`inline` " +
                        "FROM $tmpTableName",
                )
                // Removes the renamed original once its rows are in the new table.
                db.execSQL("DROP TABLE $tmpTableName")
            }
        }

        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // FTS virtual tables cannot gain columns through ALTER TABLE, so the table is
                // dropped and recreated with hint. Every indexed row is discarded.
                db.execSQL("DROP TABLE mailSearch")
                db.execSQL(
                    """CREATE VIRTUAL TABLE IF NOT EXISTS `mailSearch`
                    USING FTS4(
                        `subject` TEXT,
                        `sender` TEXT,
                        `from` TEXT,
                        `reply` TEXT,
                        `to` TEXT,
                        `cc` TEXT,
                        `bcc` TEXT,
                        `body` TEXT,
                        `hint` TEXT
                    )""",
                )
            }
        }

        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Same drop-and-recreate as the step before, this time adding preview; all indexed
                // content is lost again.
                db.execSQL("DROP TABLE mailSearch")
                db.execSQL(
                    """CREATE VIRTUAL TABLE IF NOT EXISTS `mailSearch`
                    USING FTS4(
                        `subject` TEXT,
                        `sender` TEXT,
                        `from` TEXT,
                        `reply` TEXT,
                        `to` TEXT,
                        `cc` TEXT,
                        `bcc` TEXT,
                        `body` TEXT,
                        `preview` TEXT,
                        `hint` TEXT,
                    )""",
                )
            }
        }

        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Empties the search index while keeping the table definition from the previous
                // step.
                db.execSQL("DELETE FROM mailSearch")
            }
        }

        private val MIGRATION_21_22: Migration = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // New columns default to 0. The backfill below overwrites that only for folders
                // that have at least one synced mail.
                db.execSQL("ALTER TABLE `folder` ADD COLUMN `sync_point` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `virtualFolders` ADD COLUMN `syncPoint` INTEGER NOT NULL DEFAULT 0")

                // Finds the earliest internalDate among synced mails linked to virtual folder id.
                // The WHERE on virtualFolderId drops rows the outer join would leave unmatched, so
                // in effect only linked mails count.
                fun getOldestMailQueryVirtualFolder(id: Long): String {
                    return "\n                SELECT internalDate\n                FROM mail\n                LEFT OUTER JOIN mailVirtualFolderXRef ON mail._id = mailId\n                WHERE virtualFolderId = $id\n                AND isSynced = 1\n                ORDER BY internalDate ASC LIMIT 1\n            "
                }

                // Finds the earliest internalDate among synced mails whose folderId is id.
                fun getOldestMailQueryImapFolder(id: Long): String {
                    return "\n                SELECT internalDate\n                FROM mail\n                WHERE folderId = $id\n                AND isSynced = 1\n                ORDER BY internalDate ASC LIMIT 1\n            "
                }

                // Reads column 0 of the first row. It returns null when the query produced no rows
                // or the value is NULL, and the caller then leaves the column at its default.
                fun extractSyncPoint(syncPointCursor: Cursor): Long? {
                    if (syncPointCursor.moveToFirst()) {
                        return if (syncPointCursor.isNull(0)) null else syncPointCursor.getLong(0)
                    }

                    return null
                }

                // Sets each folder's sync point to the internal date of its oldest synced mail.
                @Suppress("DuplicateLiteralsKotlin")
                fun populateSyncPoints(db: SupportSQLiteDatabase, tableName: String, idColumnName: String, syncPointColumnName: String) {
                    // use closes the outer cursor even if the loop throws, while the inner cursors
                    // are opened and closed once per folder.
                    db.query("SELECT $idColumnName FROM $tableName").use {
                        while (it.moveToNext()) {
                            val id = it.getLong(0)
                            // Any table name other than "folder" gets the virtual-folder query, so
                            // callers must pass exactly one of the two table names used below.
                            val query = if (tableName == "folder") getOldestMailQueryImapFolder(id) else getOldestMailQueryVirtualFolder(id)
                            val syncPointCursor = db.query(query)
                            val syncPoint = extractSyncPoint(syncPointCursor)
                            // Example: a folder whose synced mails have internalDate 900 and 500
                            // gets sync point 500. A folder with no synced mail keeps 0.
                            if (syncPoint != null) {
                                // Only the sync column changes, so the id set the outer cursor is
                                // iterating stays the same.
                                db.execSQL("UPDATE '$tableName' SET $syncPointColumnName = $syncPoint WHERE $idColumnName = $id")
                            }
                            syncPointCursor.close()
                        }
                    }
                }

                // The folder table names its column sync_point, while virtualFolders uses
                // syncPoint, matching the two ALTER statements above.
                @Suppress("DuplicateLiteralsKotlin")
                populateSyncPoints(db, "folder", "_id", "sync_point")

                @Suppress("DuplicateLiteralsKotlin")
                populateSyncPoints(db, "virtualFolders", "_id", "syncPoint")
            }
        }

        /**
         * Room selects steps by their from and to versions, not by position in this array. Exactly
         * one step starts at each version from 1 through 21, so a database stored at any of those
         * versions has a path to 22.
         */
        val ALL_MIGRATIONS = arrayOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13,
            MIGRATION_13_14,
            MIGRATION_14_15,
            MIGRATION_15_16,
            MIGRATION_16_17,
            MIGRATION_17_18,
            MIGRATION_18_19,
            MIGRATION_19_20,
            MIGRATION_20_21,
            MIGRATION_21_22,
        )
    }
}
