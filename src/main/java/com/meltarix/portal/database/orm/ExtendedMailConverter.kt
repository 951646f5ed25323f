/*
 * Turns the rows of a database [Cursor] into [ExtendedMail] objects, one object per row.
 * parseToList walks the cursor forward from its current position and hands each row to
 * parseToSingleRoomRow, which reads every field by column name through EntityConverterHelper.
 * Around the loop it records a start breadcrumb and an end breadcrumb with the application's crash
 * manager, so a failure while reading rows leaves a start breadcrumb with no matching end. Besides
 * the mail columns, each row also carries folder columns (folderPath, folderType, isSyncEnabled)
 * and textbody.
 */
package com.meltarix.portal.database.orm

import android.database.Cursor
import com.meltarix.portal.entity.EntityConverterHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb

/**
 *  Converts the [Cursor] into a [List] of [ExtendedMail].
 */
object ExtendedMailConverter {

    /**
     * Reads only the row the cursor currently points at and never moves it, so the caller
     * positions the cursor first; each field is read by column name through EntityConverterHelper.
     */
    private fun parseToSingleRoomRow(cursor: Cursor): ExtendedMail {
        // remote_mail_uid, sender, mailType and folderPath are read with readStringNonNull, and
        // date and priority with the boxed readers. isHidden is true only when the stored int is
        // exactly 1, so 0, 2 or any other value maps to false.
        return ExtendedMail(
            id = EntityConverterHelper.readLong(cursor, "_id"),
            remoteMailUid = EntityConverterHelper.readStringNonNull(cursor, "remote_mail_uid"),
            folderId = EntityConverterHelper.readLong(cursor, "folderId"),
            subject = EntityConverterHelper.readString(cursor, "subject"),
            sender = EntityConverterHelper.readStringNonNull(cursor, "sender"),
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
            syncStatus = EntityConverterHelper.readInt(cursor, "syncStatus"),
            isVisible = EntityConverterHelper.readBoolean(cursor, "isVisible"),
            isHidden = EntityConverterHelper.readInt(cursor, "isHidden") == 1,
            sealUri = EntityConverterHelper.readString(cursor, "sealUri"),
            trustedLogoCheckURI = EntityConverterHelper.readString(cursor, "trustedLogo"),
            trusted = EntityConverterHelper.readBoolean(cursor, "trusted"),
            trustedLogoURI = EntityConverterHelper.readString(cursor, "trustedLogoId"),
            trustedCheckURI = EntityConverterHelper.readString(cursor, "trustedCheckId"),
            shouldShowPictures = EntityConverterHelper.readBoolean(cursor, "shouldShowPictures"),
            bodyDownloaded = EntityConverterHelper.readInt(cursor, "bodyDownloaded"),
            mailBodyURI = EntityConverterHelper.readString(cursor, "mailBodyURI"),
            pgpType = EntityConverterHelper.readString(cursor, "pgpType"),
            hasImages = EntityConverterHelper.readBoolean(cursor, "hasImages"),
            hasHtmlDisplayPart = EntityConverterHelper.readBoolean(cursor, "hasHtmlDisplayPart"),
            hasDisplayParts = EntityConverterHelper.readBoolean(cursor, "hasDisplayParts"),
            mailType = EntityConverterHelper.readStringNonNull(cursor, "mailType"),
            newsletterUnsubscribeUri = EntityConverterHelper.readString(cursor, "newsletterUnsubscribeUri"),
            isOneClickNewsletterUnsubscription = EntityConverterHelper.readBoolean(
                cursor,
                "isOneClickNewsletterUnsubscription"
            ),
            folderPath = EntityConverterHelper.readStringNonNull(cursor, "folderPath"),
            folderType = EntityConverterHelper.readInt(cursor, "folderType"),
            isSyncEnabled = EntityConverterHelper.readBoolean(cursor, "isSyncEnabled"),
            textbody = EntityConverterHelper.readString(cursor, "textbody"),
        )
    }

    /**
     *  Parses the [Cursor] into a list of [ExtendedMail].
     */
    @JvmStatic
    fun parseToList(cursor: Cursor): List<ExtendedMail> {
        // Fetched from the application component on each call; it only records breadcrumbs here
        // and has no effect on the parsed result.
        val crashManager = ComponentProvider.getApplicationComponent().getCrashManager()
        val mailsList = mutableListOf<ExtendedMail>()
        // Added even for an empty cursor, in which case the loop body never runs, the end
        // breadcrumb follows at once and an empty list is returned.
        crashManager.addBreadcrumb(
            GenericBreadcrumb(
                message = "ExtendedMailConverter - Loop start",
                category = "dbCursorWhileLoop"
            )
        )
        // moveToNext continues from wherever the cursor already is, and the cursor is neither
        // rewound nor closed here. Example: with three rows and the cursor at position -1, the
        // loop runs three times and the fourth moveToNext returns false, but rows the cursor has
        // already passed are skipped.
        while (cursor.moveToNext()) {
            // Rows are appended in cursor order, so the list keeps the query's sort order.
            mailsList.add(parseToSingleRoomRow(cursor))
        }
        // Reached only if every row parsed without throwing; an exception from a row read
        // propagates and skips this breadcrumb.
        crashManager.addBreadcrumb(
            GenericBreadcrumb(
                message = "ExtendedMailConverter - Loop end",
                category = "dbCursorWhileLoop"
            )
        )
        // The mutable list built above is handed out typed as a read-only List.
        return mailsList
    }
}
