package com.meltarix.portal.mail.maillist.view.adapter

import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.databinding.MailListInboxItemBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.trackandtrace.ShoppingListItemClickType

/**
 * An inbox ad shown like a mail: the advertiser's badge and name, the offer and the ad label. In
 * the orders list a click is also handed to [itemClickCallback].
 */
class MailListInboxAdViewHolder(
    private val mailListItemRow: MailListInboxItemBinding,
    private val mailListItemActions: MailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val itemClickCallback: ((ShoppingListItemClickType) -> Unit)? = null,
) : RecyclerView.ViewHolder(mailListItemRow.root) {

    /**
     * Only a MailListInboxAdItem fills the row. Ads cannot be selected, so the badge never shows
     * the check mark.
     */
    fun bind(item: MailListItem, animationDetails: ContactBadgeAnimationDetails) {
        // For any other item the row is left as it was bound before.
        val inboxAd = item as? MailListInboxAdItem ?: return
        mailListItemRow.sender.text = inboxAd.sender
        mailListItemRow.subject.text = inboxAd.subject
        // false: an ad is never selected.
        contactBadgeHelper.bindBadge(mailListItemRow.contactBadge, inboxAd.sender, false, animationDetails)
        itemView.setOnClickListener {
            mailListItemActions.onInboxAdClicked(inboxAd)
            // The orders list hears of the click only when a callback was given.
            itemClickCallback?.invoke(ShoppingListItemClickType.OrderInboxAdClick(inboxAd))
        }
    }
}
