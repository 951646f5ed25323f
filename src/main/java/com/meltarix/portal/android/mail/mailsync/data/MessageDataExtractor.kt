/*
 * Turns the header part of a RestMessageHeaderResponse into the plain values stored for a mail.
 * Address fields are wrapped in Address objects with no personal name and rendered as strings; a
 * missing sender falls back to a localized placeholder, while missing reply-to and recipient
 * fields become empty strings. The remaining getters mostly copy security and attribute fields as
 * they are.
 */
package com.meltarix.portal.android.mail.mailsync.data

import android.content.Context
import com.meltarix.portal.android.mail.mailsync.R
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse

internal class MessageDataExtractor(
    private val context: Context,
    private val message: RestMessageHeaderResponse,
) {

    fun extractSender(): String {
        // Uses the friendly form of the sender; without a from header it returns the localized
        // no-sender text.
        return getSenderAddress()?.toFriendly()?.toString() ?: context.getString(R.string.general_no_sender)
    }

    /**
     * Full sender address, unlike the friendly form returned by [extractSender].
     */
    fun extractFrom(): String {
        return getSenderAddress()?.toString() ?: context.getString(R.string.general_no_sender)
    }

    fun extractReplyTo(): String {
        // With no reply-to header the result is "", not the placeholder used for the sender.
        if (!message.mailHeader.replyTo.isNullOrEmpty()) {
            return Address(message.mailHeader.replyTo, null).toString()
        }

        return ""
    }

    fun extractTo(): String {
        return getStringifiedRecipients(message.mailHeader.to)
    }

    fun extractCc(): String {
        return getStringifiedRecipients(message.mailHeader.cc)
    }

    fun extractBcc(): String {
        return getStringifiedRecipients(message.mailHeader.bcc)
    }

    fun extractSubject(): String {
        return message.mailHeader.subject
            ?.trim { it <= ' ' }
            ?.take(512)
            ?: ""
    }

    fun extractPriority(): Int {
        return message.mailHeader.priority
    }

    fun extractDispositionNotificationExpected(): Boolean {
        // True only when both the deny URI and the submission URI are present.
        return message.denyDispositionNotificationSubmissionUri != null &&
            message.dispositionNotificationSubmissionUri != null
    }

    fun extractTrustedLogoId(): String {
        return message.security.logoId
    }

    fun extractTrustedCheckId(): String {
        return message.security.checkId
    }

    fun extractTrustedSenderInboxMailSealURI(): String {
        return message.security.trustedSenderInboxMailSealURI
    }

    fun extractSentDate(): Long {
        // A missing date is stored as 0.
        return message.mailHeader.date ?: 0
    }

    fun extractInternalDate(): Long {
        return message.attribute.internalDate
    }

    fun extractPgpType(): String? {
        return message.attribute.pgpType?.value
    }

    fun extractHasHtmlPart(): Boolean {
        return message.attribute.hasHtmlDisplayPart
    }

    fun extractHasDisplayParts(): Boolean {
        return message.attribute.hasDisplayParts
    }

    private fun getStringifiedRecipients(recipients: List<String>?): String {
        // Each raw recipient becomes its own Address, joined with ", "; a null or empty list gives
        // "".
        return recipients?.map { Address(it, null) }
            ?.takeUnless { it.isNullOrEmpty() }
            ?.joinToString(", ") { it.toString() }
            ?: ""
    }

    private fun getSenderAddress(): Address? {
        // A null or empty from header means no sender, which the callers above turn into their
        // fallback text.
        return if (message.mailHeader.from.isNullOrEmpty()) {
            null
        } else {
            Address(message.mailHeader.from, null)
        }
    }
}
