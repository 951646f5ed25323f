package com.meltarix.portal.mail.maillist.ui

import com.meltarix.portal.mail.maillist.data.MailListMailItem

/**
 * The attachment mark of a mail row.
 */
class MailListAttachmentView {

    /**
     * Hears a click on the mark of the row's mail.
     */
    fun interface ClickListener {
        /**
         * Gets the row's mail item itself rather than a position.
         */
        fun onAttachmentClicked(item: MailListMailItem)
    }
}
