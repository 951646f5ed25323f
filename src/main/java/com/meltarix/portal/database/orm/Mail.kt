package com.meltarix.portal.database.orm

/**
 * A mail as the mail sync and the virtual folders read it from the mail table.
 */
data class Mail(
    val id: Long,
    val remoteMailUid: String,
    val folderId: Long,
    val accountId: Long,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val replyTo: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val date: Long?,
    val internalDate: Long,
    val priority: Int?,
    val dispositionNotificationExpected: Boolean,
    val bodyUri: String?,
    val preview: String?,
    val hasAttachments: Boolean,
    val hasNonInlineAttachments: Boolean,
    val isUnread: Boolean,
    val isForwarded: Boolean,
    val isAnswered: Boolean,
    val isStarred: Boolean,
    val syncStatus: Int?,
    val isVisible: Boolean = false,
    val isHidden: Int?,
    val sealUri: String?,
    val trustedLogoCheckURI: String?,
    val trusted: Boolean,
    val trustedLogoURI: String?,
    val trustedCheckURI: String?,
    val shouldShowPictures: Boolean,
    val bodyDownloaded: Int?,
    val mailBodyURI: String?,
    val pgpType: String?,
    val hasImages: Boolean,
    val hasHtmlDisplayPart: Boolean,
    val hasDisplayParts: Boolean,
    val mailType: String?,
    val newsletterUnsubscribeUri: String?,
    val isOneClickNewsletterUnsubscription: Boolean,
    val previewDownloaded: Int,
) {
    /**
     * The mail's id on the mail service; an inbox ad's is the ad's uuid.
     */
    val uid: String get() = remoteMailUid
}
