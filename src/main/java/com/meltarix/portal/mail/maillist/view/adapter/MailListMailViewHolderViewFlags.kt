package com.meltarix.portal.mail.maillist.view.adapter

/**
 * How a mail row shows beyond its mail: the attachment mark, the star, its selection and the
 * delete confirmation after a swipe.
 */
data class MailListMailViewHolderViewFlags(
    val showAttachmentsInMailList: Boolean,
    val isStarSupported: Boolean,
    val selected: Boolean,
    val showDeleteConfirmationControl: Boolean,
)
