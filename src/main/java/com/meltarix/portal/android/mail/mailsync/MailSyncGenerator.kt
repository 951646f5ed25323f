/*
 * Builds the mail sync response models MessageAttribute, MessageHeader and MessageSecurity. Every
 * parameter has a default, so callers name only the fields they care about. Each function passes
 * its arguments unchanged to the model's constructor and returns the new object, with no state
 * shared between calls.
 */
package com.meltarix.portal.android.mail.mailsync

import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse.MessageAttribute
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse.MessageHeader
import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse.MessageSecurity

object MailSyncGenerator {

    /**
     * Calling messageAttribute(read = true) gives an attribute with every other flag false, empty
     * tags, folder lists and properties, and a null pgpType.
     */
    fun messageAttribute(
        folderIdentifier: String = "1401092852859702708",
        read: Boolean = false,
        replied: Boolean = false,
        forwarded: Boolean = false,
        flagged: Boolean = false,
        draft: Boolean = false,
        hasHtmlDisplayPart: Boolean = false,
        hasDisplayParts: Boolean = false,
        internalDate: Long = 1453729827000,
        isNewsletter: Boolean = false,
        isOneClickNewsletterUnsubscription: Boolean = false,
        tags: List<String> = emptyList(),
        pgpType: RestMessageHeaderResponse.PgpType? = null,
        virtualFolderIdentifiers: List<String> = emptyList(),
        shoppingTag: Boolean = false,
        newsletterUnsubscribeUri: String = "unsubscribeUri",
        properties: Map<String, String> = emptyMap()
    ): MessageAttribute {
        // Arguments go by position, so their order must follow MessageAttribute's constructor;
        // swapping adjacent Booleans such as read and replied would still compile but mix up the
        // flags.
        return MessageAttribute(
            folderIdentifier, read, replied, forwarded, flagged, draft, hasHtmlDisplayPart,
            hasDisplayParts, internalDate, isNewsletter, isOneClickNewsletterUnsubscription,
            tags, pgpType, virtualFolderIdentifiers, shoppingTag, newsletterUnsubscribeUri, properties
        )
    }

    /**
     * Each recipient list defaults to a single address, while from, subject, date and replyTo
     * default to null and priority to 3.
     */
    fun messageHeader(
        from: String? = null,
        cc: List<String> = listOf("cc@mail.example"),
        bcc: List<String> = listOf("bcc@mail.example"),
        to: List<String> = listOf("to@mail.example"),
        subject: String? = null,
        date: Long? = null,
        priority: Int = 3,
        replyTo: String? = null
    ): MessageHeader {
        // Arguments are positional, and cc, bcc and to share the type List<String>, so putting
        // them in the wrong order compiles without error.
        return MessageHeader(from, cc, bcc, to, subject, date, priority, replyTo)
    }

    /**
     * With no arguments, the sender is untrusted, there is no brand logo, and all seal and brand
     * URIs and ids are null.
     */
    fun messageSecurity(
        senderTrusted: Boolean = false,
        brandLogo: Boolean = false,
        trustedSenderOpenMailSealURI: String? = null,
        trustedSenderInboxMailSealURI: String? = null,
        trustedSenderOpenMailBrandURI: String? = null,
        trustedSenderInboxMailBrandURI: String? = null,
        logoId: String? = null,
        checkId: String? = null
    ): MessageSecurity {
        // The four trusted-sender URI strings share one type, so their order here must match the
        // MessageSecurity constructor.
        return MessageSecurity(
            senderTrusted,
            brandLogo,
            trustedSenderOpenMailSealURI,
            trustedSenderInboxMailSealURI,
            trustedSenderOpenMailBrandURI,
            trustedSenderInboxMailBrandURI,
            logoId,
            checkId
        )
    }
}
