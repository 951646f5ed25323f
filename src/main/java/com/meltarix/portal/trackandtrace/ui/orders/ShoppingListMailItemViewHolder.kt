/*
 * Binds a MailListMailItem into the mail list's own row layout, so shopping mails look like
 * ordinary mails. The view binding is made once per holder, and bind resets every view from the
 * item each time the row is reused. disposeResources clears the badge image when the row is let
 * go. Whether the attachment mark may show at all is fixed per holder by the flag passed in.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.databinding.MailListItemBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.trackandtrace.ShoppingListItemClickType
import com.meltarix.portal.ui.utils.MailTimeFormatter

/**
 * A shopping mail of the orders list, in the mail list's row: the sender's badge and name (bold
 * while unread), subject, preview, date and star, with the attachment mark where the list shows
 * attachments.
 */
class ShoppingListMailItemViewHolder(
    view: View,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val showAttachmentInMailList: Boolean,
    private val attachmentClickListener: MailListAttachmentView.ClickListener,
    @Suppress("UNUSED_PARAMETER") itemClickCallback: (ShoppingListItemClickType) -> Unit,
    private val mailTimeFormatter: MailTimeFormatter,
) : RecyclerView.ViewHolder(view) {

    /**
     * Made once; every later view access goes through this binding.
     */
    private val row = MailListItemBinding.bind(view)

    fun bind(item: MailListMailItem) {
        contactBadgeHelper.bindBadge(row.contactBadge, item.sender, false, ContactBadgeAnimationDetails(shouldAnimate = false, selected = false))
        row.sender.text = item.sender
        row.sender.setTypeface(null, if (item.isUnread) Typeface.BOLD else Typeface.NORMAL)
        // INVISIBLE rather than GONE keeps the mark's space, so read and unread rows line up the
        // same way. The star does the same.
        row.unreadMark.visibility = if (item.isUnread) View.VISIBLE else View.INVISIBLE
        row.subject.text = item.subject
        row.preview.text = item.preview
        // A null internal date gives an empty date text.
        row.date.text = item.internalDate?.let(mailTimeFormatter::format).orEmpty()
        row.star.visibility = if (item.isStarred) View.VISIBLE else View.INVISIBLE
        // The mark shows only when both the list setting and the item allow it. Otherwise GONE
        // gives its space back to the row.
        row.attachment.visibility = if (showAttachmentInMailList && item.hasAttachments) View.VISIBLE else View.GONE
        // The listener is replaced on every bind, so a tap always reports the item bound now and
        // not one from before the row was recycled. It is set even while the mark is hidden.
        row.attachment.setOnClickListener { attachmentClickListener.onAttachmentClicked(item) }
    }

    /**
     * Lets go of the badge's bitmap.
     */
    fun disposeResources() {
        row.contactBadge.setImageDrawable(null)
    }
}
