/*
 * Maps [MailListEntity] objects that Room has already loaded into [Mail] objects, with no cursor
 * involved. toMail copies the fields one to one, and toMailList applies it to each element of a
 * list.
 */
package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.MailListEntity

/**
 * Several properties are renamed on the way: trustedLogo becomes trustedLogoCheckURI, isTrusted
 * becomes trusted, trustedLogoId becomes trustedLogoURI, trustedCheckId becomes trustedCheckURI
 * and mailBodyUri becomes mailBodyURI. isVisible is not passed, so Mail's default for it applies.
 */
fun MailListEntity.toMail(): Mail =
    Mail(
        id = id,
        remoteMailUid = remoteMailUid,
        folderId = folderId,
        accountId = accountId,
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
        isHidden = isHidden,
        sealUri = sealUri,
        trustedLogoCheckURI = trustedLogo,
        trusted = isTrusted,
        trustedLogoURI = trustedLogoId,
        trustedCheckURI = trustedCheckId,
        shouldShowPictures = shouldShowPictures,
        bodyDownloaded = bodyDownloaded,
        mailBodyURI = mailBodyUri,
        pgpType = pgpType,
        hasImages = hasImages,
        hasHtmlDisplayPart = hasHtmlDisplayPart,
        hasDisplayParts = hasDisplayParts,
        mailType = mailType,
        newsletterUnsubscribeUri = newsletterUnsubscribeUri,
        isOneClickNewsletterUnsubscription = isOneClickNewsletterUnsubscription,
        // The preview download state follows the body download state
        previewDownloaded = bodyDownloaded
    )

/**
 * Produces a new list of the same size and order as the input, and an empty input gives an empty
 * list.
 */
fun List<MailListEntity>.toMailList(): List<Mail> =
    map(MailListEntity::toMail)
