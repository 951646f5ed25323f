package com.meltarix.portal.android.mail.mailsync.data

/**
 * One folder of the service's folder list: an IMAP folder ([folderIdentifier], [folderPath]) or a
 * virtual folder ([virtualFolderIdentifier], with the link to its mails).
 */
data class Folders(
    val folderIdentifier: String? = null,
    val virtualFolderIdentifier: String? = null,
    val folderPath: String? = null,
    val attribute: Attribute,
    val quota: Quota = Quota(),
    val links: Links? = null,
) {
    data class Attribute(
        val folderName: String,
        val folderType: String,
    )

    /**
     * Counts are 0 when the service sends none.
     */
    data class Quota(
        val unreadMessages: Int = 0,
        val totalMessages: Int = 0,
        val newMessages: Int = 0,
    )

    data class Links(
        val mails: Link? = null,
        val newMails: Link? = null,
        val clearNew: Link? = null,
    )

    /**
     * The href is taken as the service sends it.
     */
    data class Link(val href: String)
}
