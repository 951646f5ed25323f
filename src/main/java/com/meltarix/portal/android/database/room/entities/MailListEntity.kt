/*
 * Column mapping of the mail table for list screens. Room fills it from query results and maps
 * renamed columns such as email_from, email_to, body, mailBodyURI and folderPath onto these
 * properties. It is open and has no @Entity of its own, so a subclass defines the table. All
 * properties are var so that values can be written after construction.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * A row of the mail table as the mail lists read it; [MailEntity] adds the text body.
 */
open class MailListEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Long = 0L,
    @ColumnInfo(name = "remote_mail_uid") var remoteMailUid: String,
    var folderId: Long,
    @ColumnInfo(name = "account_id") var accountId: Long,
    @ColumnInfo(name = "account_uid") var accountUid: String,
    var subject: String?,
    var sender: String,
    @ColumnInfo(name = "email_from") var from: String?,
    var replyTo: String?,
    @ColumnInfo(name = "email_to") var to: String?,
    var cc: String?,
    var bcc: String?,
    var date: Long?,
    var internalDate: Long = 0L,
    var priority: Int?,
    var dispositionNotificationExpected: Boolean = false,
    @ColumnInfo(name = "body") var bodyUri: String?,
    var preview: String?,
    var hasAttachments: Boolean = false,
    var hasNonInlineAttachments: Boolean = false,
    var isUnread: Boolean = false,
    var isForwarded: Boolean = false,
    var isAnswered: Boolean = false,
    var isStarred: Boolean = false,
    var syncStatus: Int,
    var isVisible: Boolean = false,
    var isHidden: Int,
    var sealUri: String? = null,
    var trustedLogo: String? = null,
    @ColumnInfo(name = "trusted") var isTrusted: Boolean = false,
    var trustedLogoId: String? = null,
    var trustedCheckId: String? = null,
    var shouldShowPictures: Boolean = false,
    var bodyDownloaded: Int,
    @ColumnInfo(name = "preview_downloaded") var previewDownloaded: Int?,
    @ColumnInfo(name = "mailBodyURI") var mailBodyUri: String?,
    var pgpType: String?,
    var hasImages: Boolean = false,
    var hasHtmlDisplayPart: Boolean = false,
    var hasDisplayParts: Boolean = false,
    var mailType: String,
    var isOneClickNewsletterUnsubscription: Boolean = false,
    var newsletterUnsubscribeUri: String? = null,
    @ColumnInfo(name = "folderPath") var folderName: String? = null,
    var folderType: String? = null,
    var isNew: Boolean = false,
) {
    /**
     * Whether the mail came from the mail server (true) or is the app's own row, such as an ad.
     */
    var isSynced: Boolean = true

    // Declared in the body like isSynced, so every new instance starts with null here whatever the
    // constructor is given.
    var virtualFolderType: String? = null
}
