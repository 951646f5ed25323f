package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.mail.mailutils.SectionHeader

/**
 * A row of the mail list, by its stable id; ads are marked.
 */
abstract class MailListItem {
    /**
     * Stays the same across updates so the list can tell a changed row from a new one. Header and
     * footer rows use fixed negative ids.
     */
    abstract val id: Long
    /**
     * False unless a subclass overrides it; every ad row type sets it to true.
     */
    open val isAd: Boolean = false
}

/**
 * A discount offer of a trusted mail, by whether it ended.
 */
data class MailListDiscountOffer(val isExpired: Boolean)

/**
 * A mail: its sender, subject, preview, date and marks, with the trusted-mail data its row and
 * tracking show.
 */
data class MailListMailItem(
    override val id: Long,
    val accountId: Long,
    val uuid: String?,
    val sender: String,
    val subject: String,
    val preview: String,
    val internalDate: Long?,
    val isUnread: Boolean,
    val isStarred: Boolean,
    val hasAttachments: Boolean,
    val trustedLogoId: String? = null,
    val trustedCheckId: String? = null,
    val isSchemaOrgMail: Boolean = false,
    val showTrustedImage: Boolean = false,
    val trustedImages: List<String> = emptyList(),
    val discountOffers: List<MailListDiscountOffer> = emptyList(),
) : MailListItem()

/**
 * An inbox ad stored as a mail row: its advertiser and offer.
 */
data class MailListInboxAdItem(
    override val id: Long,
    val sender: String,
    val subject: String,
) : MailListItem() {
    override val isAd = true
}

/**
 * An inbox ad that Google fills, and its place while it loads.
 */
data class MailListGoogleInboxAdItem(override val id: Long) : MailListItem() {
    override val isAd = true
}

data class MailListGoogleInboxAdItemPlaceholder(override val id: Long) : MailListItem() {
    override val isAd = true
}

/**
 * An inbox ad that Criteo fills, and its place while it loads.
 */
data class MailListCriteoInboxAdItem(override val id: Long) : MailListItem() {
    override val isAd = true
}

data class MailListCriteoInboxAdItemPlaceholder(override val id: Long) : MailListItem() {
    override val isAd = true
}

/**
 * The header of an empty trash or spam folder, with its empty button unless nothing is left to
 * empty.
 */
data class MailListEmptyFolderItem(var hideEmptyButton: Boolean) : MailListItem() {
    /**
     * A fixed id: a list can hold only one such header, or two rows would share an id.
     */
    override val id = -2L
}

/**
 * The header telling after how many days the folder's mails are deleted.
 */
class MailListExpireDaysItem : MailListItem() {
    override val id = -3L
}

/**
 * The footer under the list's mails.
 */
class MailListFooterItem : MailListItem() {
    override val id = -4L
}

/**
 * A Today / Yesterday / Older header.
 */
data class MailListSectionHeader(val sectionHeader: SectionHeader) : MailListItem() {
    /**
     * Derived from the header's hash code, e.g. a hash code of 5 gives -15; two headers get
     * distinct ids only if their hash codes differ.
     */
    override val id = -10L - sectionHeader.hashCode()
}
