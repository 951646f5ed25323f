/*
 * Maps one stored mail message to the "mail" table and moves data between that row form and
 * Android ContentValues. The class passes almost every field to its MailListEntity parent and adds
 * only the text body. updateByValues patches an existing instance in place from a partial set of
 * values. The companion's toMailEntity builds a new instance from a full set. Both read the same
 * key names, such as "body", "textbody", "preview_downloaded" and "folderPath", and those keys
 * often differ from the property names.
 */
package com.meltarix.portal.android.database.room.entities

import android.content.ContentValues
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The unique index allows at most one row per pair of account_uid and remote_mail_uid, so the same
 * remote mail can exist once in each account.
 */
@Entity(
    tableName = "mail",
    indices = [Index(value = ["account_uid", "remote_mail_uid"], unique = true, name = "index_mail_account_uid_remote_mail_uid")],
)
/**
 * Every constructor parameter except textBody is forwarded unchanged to MailListEntity. textBody
 * is the only property declared here, and it is stored in the column "textbody".
 */
open class MailEntity(
    id: Long = 0L,
    remoteMailUid: String,
    folderId: Long,
    accountUid: String,
    accountId: Long,
    subject: String?,
    sender: String,
    from: String?,
    replyTo: String?,
    to: String?,
    cc: String?,
    bcc: String?,
    date: Long?,
    internalDate: Long = 0L,
    priority: Int?,
    dispositionNotificationExpected: Boolean = false,
    bodyUri: String?,
    preview: String?,
    @ColumnInfo(name = "textbody") var textBody: String?,
    hasAttachments: Boolean = false,
    hasNonInlineAttachments: Boolean = false,
    isUnread: Boolean = false,
    isForwarded: Boolean = false,
    isAnswered: Boolean = false,
    isStarred: Boolean = false,
    syncStatus: Int,
    isVisible: Boolean = false,
    isHidden: Int,
    sealUri: String? = null,
    trustedLogo: String? = null,
    isTrusted: Boolean = false,
    trustedLogoId: String? = null,
    trustedCheckId: String? = null,
    shouldShowPictures: Boolean = false,
    bodyDownloaded: Int,
    previewDownloaded: Int?,
    mailBodyUri: String?,
    pgpType: String?,
    hasImages: Boolean = false,
    hasHtmlDisplayPart: Boolean = false,
    hasDisplayParts: Boolean = false,
    mailType: String,
    isOneClickNewsletterUnsubscription: Boolean = false,
    newsletterUnsubscribeUri: String? = null,
    folderName: String? = null,
    folderType: String? = null,
    isNew: Boolean = false,
) : MailListEntity(
    id = id,
    remoteMailUid = remoteMailUid,
    folderId = folderId,
    accountId = accountId,
    accountUid = accountUid,
    subject = subject,
    sender = sender,
    from = from,
    replyTo = replyTo,
    to = to,
    cc = cc,
    bcc = bcc,
    date = date,
    internalDate = internalDate,
    priority = priority,
    dispositionNotificationExpected = dispositionNotificationExpected,
    bodyUri = bodyUri,
    preview = preview,
    hasAttachments = hasAttachments,
    hasNonInlineAttachments = hasNonInlineAttachments,
    isUnread = isUnread,
    isForwarded = isForwarded,
    isAnswered = isAnswered,
    isStarred = isStarred,
    syncStatus = syncStatus,
    isVisible = isVisible,
    isHidden = isHidden,
    sealUri = sealUri,
    trustedLogo = trustedLogo,
    isTrusted = isTrusted,
    trustedLogoId = trustedLogoId,
    trustedCheckId = trustedCheckId,
    shouldShowPictures = shouldShowPictures,
    bodyDownloaded = bodyDownloaded,
    previewDownloaded = previewDownloaded,
    mailBodyUri = mailBodyUri,
    pgpType = pgpType,
    hasImages = hasImages,
    hasHtmlDisplayPart = hasHtmlDisplayPart,
    hasDisplayParts = hasDisplayParts,
    mailType = mailType,
    isOneClickNewsletterUnsubscription = isOneClickNewsletterUnsubscription,
    newsletterUnsubscribeUri = newsletterUnsubscribeUri,
    folderName = folderName,
    folderType = folderType,
    isNew = isNew
) {
    // Applies a partial update: each known key that is present overwrites its property, and absent
    // keys leave the current value untouched. Keys not checked here, such as subject, sender,
    // account_uid, pgpType or mailType, are ignored, so this method cannot change those fields.
    // Each value is converted with the typed getter that matches the property.
    fun updateByValues(values: ContentValues) {
        if (values.containsKey("hasAttachments")) {
            hasAttachments = values.getAsBoolean("hasAttachments")
        }
        if (values.containsKey("hasNonInlineAttachments")) {
            hasNonInlineAttachments = values.getAsBoolean("hasNonInlineAttachments")
        }
        if (values.containsKey("isUnread")) {
            isUnread = values.getAsBoolean("isUnread")
        }
        if (values.containsKey("syncStatus")) {
            syncStatus = values.getAsInteger("syncStatus")
        }
        if (values.containsKey("isAnswered")) {
            isAnswered = values.getAsBoolean("isAnswered")
        }
        if (values.containsKey("isForwarded")) {
            isForwarded = values.getAsBoolean("isForwarded")
        }
        // A new remote_mail_uid must stay unique within the entity's account when the row is
        // written back, because of the unique index on the table.
        if (values.containsKey("remote_mail_uid")) {
            remoteMailUid = values.getAsString("remote_mail_uid")
        }
        if (values.containsKey("bodyDownloaded")) {
            bodyDownloaded = values.getAsInteger("bodyDownloaded")
        }
        // The key is "preview_downloaded" with an underscore, while the matching flag for the body
        // uses the key "bodyDownloaded".
        if (values.containsKey("preview_downloaded")) {
            previewDownloaded = values.getAsInteger("preview_downloaded")
        }
        // The lower-case key "textbody" matches the column name given to textBody.
        if (values.containsKey("textbody")) {
            textBody = values.getAsString("textbody")
        }
        if (values.containsKey("preview")) {
            preview = values.getAsString("preview")
        }
        // The key "mailBodyURI" fills mailBodyUri, while the separate key "body" below fills
        // bodyUri. These are two distinct properties.
        if (values.containsKey("mailBodyURI")) {
            mailBodyUri = values.getAsString("mailBodyURI")
        }
        if (values.containsKey("body")) {
            bodyUri = values.getAsString("body")
        }
        if (values.containsKey("hasImages")) {
            hasImages = values.getAsBoolean("hasImages")
        }
        if (values.containsKey("shouldShowPictures")) {
            shouldShowPictures = values.getAsBoolean("shouldShowPictures")
        }
        if (values.containsKey("isStarred")) {
            isStarred = values.getAsBoolean("isStarred")
        }
        if (values.containsKey("isVisible")) {
            isVisible = values.getAsBoolean("isVisible")
        }
        if (values.containsKey("isHidden")) {
            isHidden = values.getAsInteger("isHidden")
        }
        if (values.containsKey("folderId")) {
            folderId = values.getAsLong("folderId")
        }
        if (values.containsKey("dispositionNotificationExpected")) {
            dispositionNotificationExpected = values.getAsBoolean("dispositionNotificationExpected")
        }
        // The folder name is taken from the last "/"-separated segment of the path. For example,
        // "INBOX/Work/Projects" gives "Projects", and a path with no slash is kept whole. A
        // trailing slash, as in "INBOX/", gives an empty name. A null path becomes "" and also
        // gives an empty name.
        if (values.containsKey("folderPath")) {
            val folderPath = values.getAsString("folderPath") ?: ""
            folderName = folderPath.split("/").last()
        }
        if (values.containsKey("folderType")) {
            // Here a null folderType is stored as "". toMailEntity, by contrast, keeps the null.
            folderType = values.getAsString("folderType") ?: ""
        }
        // isNew is the last key handled. Its value is read with getAsBoolean, in the same way as
        // the other flags.
        if (values.containsKey("isNew")) {
            isNew = values.getAsBoolean("isNew")
        }
    }

    // Holds the known string form of pgpType. Because the property is a plain String, a check
    // compares it against value, here "pgp/mime", and does not use the enum constant directly.
    enum class PgpType(val value: String) {
        MIME("pgp/mime")
    }

    // Holds the conversion from ContentValues. It is an extension function, so a caller must
    // import it from the companion to use it as values.toMailEntity().
    companion object {
        /**
         * Builds a fresh entity from a full set of values; id is left at its default 0. Keys read
         * here without a fallback (remote_mail_uid, folderId, account_uid, account_id, syncStatus,
         * bodyDownloaded, hasAttachments, isUnread, isForwarded, isAnswered, isStarred, isVisible,
         * isNew) must be present and non-null, because their parameters are non-nullable and a
         * null from the getter fails at the call. Keys with an elvis get the defaults shown, e.g.
         * internalDate 0, priority -1, isHidden 0, mailType "email".
         */
        fun ContentValues.toMailEntity(): MailEntity {
            // Uses the same last-segment rule for folderName as updateByValues. A missing or null
            // "folderPath" therefore gives an empty folder name, not a null one.
            val folderPath = this.getAsString("folderPath") ?: ""
            // Several keys differ from the property names: "email_from" fills from, "email_to"
            // fills to, "trusted" fills isTrusted, and "body" fills bodyUri. A few values are read
            // only here and never by updateByValues: hasHtmlDisplayPart, hasDisplayParts, pgpType,
            // mailType, the newsletter fields and the trusted fields. Once an entity is built,
            // those values change only by creating a new one.
            return MailEntity(
                remoteMailUid = this.getAsString("remote_mail_uid"),
                folderId = this.getAsLong("folderId"),
                folderName = folderPath.split("/").last(),
                folderType = this.getAsString("folderType"),
                accountUid = this.getAsString("account_uid"),
                accountId = this.getAsLong("account_id"),
                subject = this.getAsString("subject"),
                sender = this.getAsString("sender") ?: "",
                from = this.getAsString("email_from"),
                replyTo = this.getAsString("replyTo"),
                to = this.getAsString("email_to"),
                cc = this.getAsString("cc"),
                bcc = this.getAsString("bcc"),
                date = this.getAsLong("date"),
                internalDate = this.getAsLong("internalDate") ?: 0L,
                priority = this.getAsInteger("priority") ?: -1,
                dispositionNotificationExpected = this.getAsBoolean("dispositionNotificationExpected") ?: false,
                bodyUri = this.getAsString("body"),
                preview = this.getAsString("preview"),
                textBody = this.getAsString("textbody"),
                hasAttachments = this.getAsBoolean("hasAttachments"),
                hasNonInlineAttachments = this.getAsBoolean("hasNonInlineAttachments") ?: false,
                isUnread = this.getAsBoolean("isUnread"),
                isForwarded = this.getAsBoolean("isForwarded"),
                isAnswered = this.getAsBoolean("isAnswered"),
                isStarred = this.getAsBoolean("isStarred"),
                syncStatus = this.getAsInteger("syncStatus"),
                isVisible = this.getAsBoolean("isVisible"),
                isHidden = this.getAsInteger("isHidden") ?: 0,
                sealUri = this.getAsString("sealUri"),
                trustedLogo = this.getAsString("trustedLogo"),
                isTrusted = this.getAsBoolean("trusted") ?: false,
                trustedLogoId = this.getAsString("trustedLogoId"),
                trustedCheckId = this.getAsString("trustedCheckId"),
                shouldShowPictures = this.getAsBoolean("shouldShowPictures") ?: false,
                bodyDownloaded = this.getAsInteger("bodyDownloaded"),
                previewDownloaded = this.getAsInteger("preview_downloaded") ?: 0,
                mailBodyUri = this.getAsString("mailBodyURI"),
                pgpType = this.getAsString("pgpType"),
                hasImages = this.getAsBoolean("hasImages") ?: false,
                hasHtmlDisplayPart = this.getAsBoolean("hasHtmlDisplayPart") ?: false,
                hasDisplayParts = this.getAsBoolean("hasDisplayParts") ?: false,
                mailType = this.getAsString("mailType") ?: "email",
                isOneClickNewsletterUnsubscription = this.getAsBoolean("isOneClickNewsletterUnsubscription") ?: false,
                newsletterUnsubscribeUri = this.getAsString("newsletterUnsubscribeUri"),
                isNew = this.getAsBoolean("isNew")
            )
        }
    }
}
