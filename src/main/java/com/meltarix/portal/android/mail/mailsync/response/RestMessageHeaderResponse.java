/*
 * Holds one message header as the mail service returns it in JSON. Jackson builds it through the
 * annotated constructors of the outer class and its three nested classes: the outer object carries
 * the mail's uri and links, MessageHeader the address fields, subject, date and priority,
 * MessageAttribute the folder, flags, tags and virtual-folder ids, and MessageSecurity the
 * trusted-sender seal and brand data. Each of these four classes skips JSON properties it does not
 * name, so extra service fields do not fail parsing. All fields are final and set once. The outer
 * class and MessageAttribute replace missing lists and maps with empty immutable ones, while
 * MessageHeader keeps its lists as given.
 */
package com.meltarix.portal.android.mail.mailsync.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One message header as the mail service lists it: the mail's uri (its remote uid), header, flags,
 * trust data and what the trusted-sender dialog shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestMessageHeaderResponse {

    /**
     * Stored exactly as given, so it is null when the JSON has no mailURI property.
     */
    private final String mailURI;
    private final MessageHeader mailHeader;
    private final MessageAttribute attribute;
    /**
     * May be null when the JSON has no security object; nothing here supplies a default, and the
     * same holds for mailHeader and attribute.
     */
    private final MessageSecurity security;
    /**
     * Each of the two uris may be null, as their getters mark. One is for submitting the mail's
     * disposition notification and the other for refusing it.
     */
    private final String dispositionNotificationSubmissionUri;
    private final String denyDispositionNotificationSubmissionUri;
    /**
     * Never null after construction: a missing list becomes an immutable empty list, so callers
     * can iterate without a check but cannot add to a defaulted one.
     */
    private final List<String> trustedDialogImages;
    private final List<DiscountOffer> discountOffers;
    /**
     * A primitive, so a missing or null schemaOrg property reaches the constructor as false under
     * Jackson's default settings rather than failing.
     */
    private final boolean schemaOrg;

    @JsonCreator
    public RestMessageHeaderResponse(@JsonProperty("mailURI") String mailURI,
            @JsonProperty("mailHeader") MessageHeader mailHeader,
            @JsonProperty("attribute") MessageAttribute attribute,
            @JsonProperty("security") MessageSecurity security,
            @JsonProperty("dispositionNotificationSubmissionUri") String dispositionNotificationSubmissionUri,
            @JsonProperty("denyDispositionNotificationSubmissionUri") String denyDispositionNotificationSubmissionUri,
            @JsonProperty("trustedDialogImages") List<String> trustedDialogImages,
            @JsonProperty("discountOffers") List<DiscountOffer> discountOffers,
            @JsonProperty("schemaOrg") boolean schemaOrg) {
        this.mailURI = mailURI;
        this.mailHeader = mailHeader;
        this.attribute = attribute;
        this.security = security;
        this.dispositionNotificationSubmissionUri = dispositionNotificationSubmissionUri;
        this.denyDispositionNotificationSubmissionUri = denyDispositionNotificationSubmissionUri;
        // A present list is kept as the same instance, not copied; only null is swapped for
        // Collections.emptyList().
        this.trustedDialogImages = trustedDialogImages == null ? Collections.emptyList() : trustedDialogImages;
        this.discountOffers = discountOffers == null ? Collections.emptyList() : discountOffers;
        this.schemaOrg = schemaOrg;
    }

    public String getMailURI() {
        return mailURI;
    }

    public MessageHeader getMailHeader() {
        return mailHeader;
    }

    public MessageAttribute getAttribute() {
        return attribute;
    }

    public MessageSecurity getSecurity() {
        return security;
    }

    @Nullable
    public String getDispositionNotificationSubmissionUri() {
        return dispositionNotificationSubmissionUri;
    }

    @Nullable
    public String getDenyDispositionNotificationSubmissionUri() {
        return denyDispositionNotificationSubmissionUri;
    }

    /**
     * Returns the stored list itself, which is mutable or not depending on what Jackson supplied,
     * so callers should treat it as read-only.
     */
    public List<String> getTrustedDialogImages() {
        return trustedDialogImages;
    }

    public List<DiscountOffer> getDiscountOffers() {
        return discountOffers;
    }

    public boolean isSchemaOrg() {
        return schemaOrg;
    }

    public enum PgpType {
        MIME("pgp/mime"),
        INLINE("pgp/inline");

        private final String value;

        PgpType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }
    }

    /**
     * Per-mail state from the service: the folder the mail lies in, its flags, its internal date,
     * and its newsletter, tag, PGP and virtual-folder data.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageAttribute {
        private final String folderIdentifier;
        private final boolean read;
        private final boolean replied;
        private final boolean forwarded;
        private final boolean flagged;
        private final boolean draft;
        private final boolean hasHtmlDisplayPart;
        private final boolean hasDisplayParts;
        /**
         * A primitive long, so a missing value reads as 0. RestMessagesHeadersListResponse takes
         * the smallest of these across a page as the date of its oldest mail.
         */
        private final long internalDate;
        private final boolean isNewsletter;
        private final boolean isOneClickNewsletterUnsubscription;
        private final List<String> tags;
        private final PgpType pgpType;
        /**
         * Defaulted to an empty list when absent, so a mail in no virtual folder iterates as empty
         * rather than null.
         */
        private final List<String> virtualFolderIdentifiers;
        private final boolean shoppingTag;
        /**
         * Unlike the three collections, this is not defaulted, so it is null when absent.
         */
        private final String newsletterUnsubscribeUri;
        /**
         * Free-form string pairs; an absent map becomes Collections.emptyMap().
         */
        private final Map<String, String> properties;

        /**
         * Every flag is a primitive boolean, so a flag missing from the JSON arrives as false
         * under Jackson's defaults. tags, virtualFolderIdentifiers and properties are the only
         * arguments given empty defaults.
         */
        @JsonCreator
        public MessageAttribute(@JsonProperty("folderIdentifier") String folderIdentifier,
                @JsonProperty("read") boolean read,
                @JsonProperty("replied") boolean replied,
                @JsonProperty("forwarded") boolean forwarded,
                @JsonProperty("flagged") boolean flagged,
                @JsonProperty("draft") boolean draft,
                @JsonProperty("hasHtmlDisplayPart") boolean hasHtmlDisplayPart,
                @JsonProperty("hasDisplayParts") boolean hasDisplayParts,
                @JsonProperty("internalDate") long internalDate,
                @JsonProperty("isNewsletter") boolean isNewsletter,
                @JsonProperty("isOneClickNewsletterUnsubscription") boolean isOneClickNewsletterUnsubscription,
                @JsonProperty("tags") List<String> tags,
                @JsonProperty("pgpType") PgpType pgpType,
                @JsonProperty("virtualFolderIdentifiers") List<String> virtualFolderIdentifiers,
                @JsonProperty("shoppingTag") boolean shoppingTag,
                @JsonProperty("newsletterUnsubscribeUri") String newsletterUnsubscribeUri,
                @JsonProperty("properties") Map<String, String> properties) {
            this.folderIdentifier = folderIdentifier;
            this.read = read;
            this.replied = replied;
            this.forwarded = forwarded;
            this.flagged = flagged;
            this.draft = draft;
            this.hasHtmlDisplayPart = hasHtmlDisplayPart;
            this.hasDisplayParts = hasDisplayParts;
            this.internalDate = internalDate;
            this.isNewsletter = isNewsletter;
            this.isOneClickNewsletterUnsubscription = isOneClickNewsletterUnsubscription;
            this.tags = tags == null ? Collections.emptyList() : tags;
            this.pgpType = pgpType;
            this.virtualFolderIdentifiers = virtualFolderIdentifiers == null ? Collections.emptyList() : virtualFolderIdentifiers;
            this.shoppingTag = shoppingTag;
            this.newsletterUnsubscribeUri = newsletterUnsubscribeUri;
            this.properties = properties == null ? Collections.emptyMap() : properties;
        }

        public String getFolderIdentifier() {
            return folderIdentifier;
        }

        public boolean getRead() {
            return read;
        }

        public boolean getReplied() {
            return replied;
        }

        public boolean getForwarded() {
            return forwarded;
        }

        public boolean getFlagged() {
            return flagged;
        }

        public boolean getDraft() {
            return draft;
        }

        public boolean getHasHtmlDisplayPart() {
            return hasHtmlDisplayPart;
        }

        public boolean getHasDisplayParts() {
            return hasDisplayParts;
        }

        public long getInternalDate() {
            return internalDate;
        }

        public boolean isNewsletter() {
            return isNewsletter;
        }

        public boolean isOneClickNewsletterUnsubscription() {
            return isOneClickNewsletterUnsubscription;
        }

        public List<String> getTags() {
            return tags;
        }

        @Nullable
        public PgpType getPgpType() {
            return pgpType;
        }

        public List<String> getVirtualFolderIdentifiers() {
            return virtualFolderIdentifiers;
        }

        public boolean getShoppingTag() {
            return shoppingTag;
        }

        public String getNewsletterUnsubscribeUri() {
            return newsletterUnsubscribeUri;
        }

        public Map<String, String> getProperties() {
            return properties;
        }
    }

    /**
     * The mail's address, subject, date, priority and reply-to header values as the service lists
     * them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageHeader {
        private final String from;
        /**
         * Unlike the outer class and MessageAttribute, these lists get no empty default: cc, bcc
         * and to are null when the JSON leaves them out, so callers must check.
         */
        private final List<String> cc;
        private final List<String> bcc;
        private final List<String> to;
        private final String subject;
        /**
         * Boxed, so an absent date stays null instead of becoming 0, unlike MessageAttribute's
         * internalDate.
         */
        private final Long date;
        /**
         * A primitive, so a missing priority reads as 0 under Jackson's defaults.
         */
        private final int priority;
        private final String replyTo;

        @JsonCreator
        public MessageHeader(@JsonProperty("from") String from,
                @JsonProperty("cc") List<String> cc,
                @JsonProperty("bcc") List<String> bcc,
                @JsonProperty("to") List<String> to,
                @JsonProperty("subject") String subject,
                @JsonProperty("date") Long date,
                @JsonProperty("priority") int priority,
                @JsonProperty("replyTo") String replyTo) {
            this.from = from;
            this.cc = cc;
            this.bcc = bcc;
            this.to = to;
            this.subject = subject;
            this.date = date;
            this.priority = priority;
            this.replyTo = replyTo;
        }

        public String getFrom() {
            return from;
        }

        public List<String> getCc() {
            return cc;
        }

        public List<String> getBcc() {
            return bcc;
        }

        public List<String> getTo() {
            return to;
        }

        public String getSubject() {
            return subject;
        }

        public Long getDate() {
            return date;
        }

        public int getPriority() {
            return priority;
        }

        public String getReplyTo() {
            return replyTo;
        }
    }

    /**
     * Trusted-sender data: whether the service marks the sender trusted and whether a brand logo
     * applies, with seal and brand image uris for the inbox row and for the opened mail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MessageSecurity {
        private final boolean senderTrusted;
        private final boolean brandLogo;
        /**
         * The four uris pair seal and brand with the inbox or the opened-mail view; each is stored
         * as given and may be null.
         */
        private final String trustedSenderOpenMailSealURI;
        private final String trustedSenderInboxMailSealURI;
        private final String trustedSenderOpenMailBrandURI;
        private final String trustedSenderInboxMailBrandURI;
        private final String logoId;
        private final String checkId;

        /**
         * The two booleans read false when missing, and every string stays null when absent.
         */
        @JsonCreator
        public MessageSecurity(@JsonProperty("senderTrusted") boolean senderTrusted,
                @JsonProperty("brandLogo") boolean brandLogo,
                @JsonProperty("trustedSenderOpenMailSealURI") String trustedSenderOpenMailSealURI,
                @JsonProperty("trustedSenderInboxMailSealURI") String trustedSenderInboxMailSealURI,
                @JsonProperty("trustedSenderOpenMailBrandURI") String trustedSenderOpenMailBrandURI,
                @JsonProperty("trustedSenderInboxMailBrandURI") String trustedSenderInboxMailBrandURI,
                @JsonProperty("logoId") String logoId,
                @JsonProperty("checkId") String checkId) {
            this.senderTrusted = senderTrusted;
            this.brandLogo = brandLogo;
            this.trustedSenderOpenMailSealURI = trustedSenderOpenMailSealURI;
            this.trustedSenderInboxMailSealURI = trustedSenderInboxMailSealURI;
            this.trustedSenderOpenMailBrandURI = trustedSenderOpenMailBrandURI;
            this.trustedSenderInboxMailBrandURI = trustedSenderInboxMailBrandURI;
            this.logoId = logoId;
            this.checkId = checkId;
        }

        public boolean isSenderTrusted() {
            return senderTrusted;
        }

        public boolean getBrandLogo() {
            return brandLogo;
        }

        public String getTrustedSenderOpenMailSealURI() {
            return trustedSenderOpenMailSealURI;
        }

        public String getTrustedSenderInboxMailSealURI() {
            return trustedSenderInboxMailSealURI;
        }

        public String getTrustedSenderOpenMailBrandURI() {
            return trustedSenderOpenMailBrandURI;
        }

        public String getTrustedSenderInboxMailBrandURI() {
            return trustedSenderInboxMailBrandURI;
        }

        public String getLogoId() {
            return logoId;
        }

        public String getCheckId() {
            return checkId;
        }
    }
}
