/*
 * Turns database [Cursor] rows into [Mail] objects with the same per-row pattern as the extended
 * converter, but it reads account_id and preview_downloaded and no folder columns. parseToList
 * advances the cursor row by row and passes each position to parseRoomToSingleRow, recording
 * crash-manager breadcrumbs before and after the loop. parseRoomToSingleRow is public, so a caller
 * that positions a cursor itself can convert a single row.
 */
package com.meltarix.portal.database.orm

import android.database.Cursor
import com.meltarix.portal.entity.EntityConverterHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb

/**
 * Converts the [Cursor] into a [List] of [Mail].
 */
object MailConverter {

    /**
     * Converts only the current row and calls no move method, so the caller must place the cursor
     * on a row first.
     */
    @JvmStatic
    fun parseRoomToSingleRow(cursor: Cursor): Mail {
        // remote_mail_uid is forced non-null with !!, so a row whose uid reads as null throws a
        // NullPointerException and aborts the whole list parse. Unlike the extended converter,
        // sender and mailType use the nullable readString, and syncStatus, isHidden and
        // bodyDownloaded use readBoxedInt. isHidden keeps the raw int instead of being compared
        // with 1, while preview_downloaded is read as a plain int.
        return Mail(
            id = EntityConverterHelper.readLong(cursor, "_id"),
            remoteMailUid = EntityConverterHelper.readString(cursor, "remote_mail_uid")!!,
            folderId = EntityConverterHelper.readLong(cursor, "folderId"),
            accountId = EntityConverterHelper.readLong(cursor, "account_id"),
            subject = EntityConverterHelper.readString(cursor, "subject"),
            sender = EntityConverterHelper.readString(cursor, "sender"),
            from = EntityConverterHelper.readString(cursor, "email_from"),
            replyTo = EntityConverterHelper.readString(cursor, "replyTo"),
            to = EntityConverterHelper.readString(cursor, "email_to"),
            cc = EntityConverterHelper.readString(cursor, "cc"),
            bcc = EntityConverterHelper.readString(cursor, "bcc"),
            date = EntityConverterHelper.readBoxedLong(cursor, "date"),
            internalDate = EntityConverterHelper.readLong(cursor, "internalDate"),
            priority = EntityConverterHelper.readBoxedInt(cursor, "priority"),
            dispositionNotificationExpected = EntityConverterHelper.readBoolean(
                cursor,
                "dispositionNotificationExpected"
            ),
            bodyUri = EntityConverterHelper.readString(cursor, "body"),
            preview = EntityConverterHelper.readString(cursor, "preview"),
            hasAttachments = EntityConverterHelper.readBoolean(cursor, "hasAttachments"),
            hasNonInlineAttachments = EntityConverterHelper.readBoolean(cursor, "hasNonInlineAttachments"),
            isUnread = EntityConverterHelper.readBoolean(cursor, "isUnread"),
            isForwarded = EntityConverterHelper.readBoolean(cursor, "isForwarded"),
            isAnswered = EntityConverterHelper.readBoolean(cursor, "isAnswered"),
            isStarred = EntityConverterHelper.readBoolean(cursor, "isStarred"),
            syncStatus = EntityConverterHelper.readBoxedInt(cursor, "syncStatus"),
            isVisible = EntityConverterHelper.readBoolean(cursor, "isVisible"),
            isHidden = EntityConverterHelper.readBoxedInt(cursor, "isHidden"),
            sealUri = EntityConverterHelper.readString(cursor, "sealUri"),
            trustedLogoCheckURI = EntityConverterHelper.readString(cursor, "trustedLogo"),
            trusted = EntityConverterHelper.readBoolean(cursor, "trusted"),
            trustedLogoURI = EntityConverterHelper.readString(cursor, "trustedLogoId"),
            trustedCheckURI = EntityConverterHelper.readString(cursor, "trustedCheckId"),
            shouldShowPictures = EntityConverterHelper.readBoolean(cursor, "shouldShowPictures"),
            bodyDownloaded = EntityConverterHelper.readBoxedInt(cursor, "bodyDownloaded"),
            mailBodyURI = EntityConverterHelper.readString(cursor, "mailBodyURI"),
            pgpType = EntityConverterHelper.readString(cursor, "pgpType"),
            hasImages = EntityConverterHelper.readBoolean(cursor, "hasImages"),
            hasHtmlDisplayPart = EntityConverterHelper.readBoolean(cursor, "hasHtmlDisplayPart"),
            hasDisplayParts = EntityConverterHelper.readBoolean(cursor, "hasDisplayParts"),
            mailType = EntityConverterHelper.readString(cursor, "mailType"),
            newsletterUnsubscribeUri = EntityConverterHelper.readString(cursor, "newsletterUnsubscribeUri"),
            isOneClickNewsletterUnsubscription = EntityConverterHelper.readBoolean(
                cursor,
                "isOneClickNewsletterUnsubscription"
            ),
            previewDownloaded = EntityConverterHelper.readInt(cursor, "preview_downloaded")
        )
    }

    /**
     * Parses a [cursor] and returns a List of [Mail].
     */
    @JvmStatic
    fun parseToList(cursor: Cursor): MutableList<Mail> {
        val mailsList = mutableListOf<Mail>()
        // Looked up on every call and used only for the two breadcrumbs below.
        val crashManager = ComponentProvider.getApplicationComponent().getCrashManager()
        // Logged before the first moveToNext, so it appears even when the cursor has no rows and
        // an empty list is returned.
        crashManager.addBreadcrumb(
            GenericBreadcrumb(
                message = "MailConverter - Loop start",
                category = "dbCursorWhileLoop"
            )
        )
        // Starts from the cursor's current position and goes forward only; earlier rows are not
        // revisited, and the cursor is left after its last row and still open for the caller.
        while (cursor.moveToNext()) {
            // Appends in cursor order, so the result follows the query's ordering.
            mailsList.add(parseRoomToSingleRow(cursor))
        }
        // Skipped when a row throws, such as the !! on a null remote_mail_uid, so a start
        // breadcrumb without an end marks a failure inside the loop.
        crashManager.addBreadcrumb(
            GenericBreadcrumb(
                message = "MailConverter - Loop end",
                category = "dbCursorWhileLoop"
            )
        )
        // Returned as MutableList, so callers may add or remove entries without copying.
        return mailsList
    }
}
