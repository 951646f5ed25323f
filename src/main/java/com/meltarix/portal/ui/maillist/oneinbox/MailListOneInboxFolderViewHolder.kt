package com.meltarix.portal.ui.maillist.oneinbox

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import de.web.mobile.android.mail.R

/**
 * A One Inbox folder row: the folder's icon, name and unread count. The row of the folder shown
 * is activated, and the last folder row draws the divider above the mails.
 */
class MailListOneInboxFolderViewHolder(
    view: View,
    private val mailListItemActions: MailListItemActions,
) : RecyclerView.ViewHolder(view) {

    private val icon: ImageView = view.findViewById(R.id.oneInboxFolderIcon)
    private val name: TextView = view.findViewById(R.id.oneInboxFolderName)
    private val unreadCount: TextView = view.findViewById(R.id.oneInboxFolderUnreadCount)
    private val divider: View = view.findViewById(R.id.oneInboxFolderDivider)

    /**
     * With the default 0, no bound row draws the divider, since positions start at 0.
     */
    private var oneInboxFolderCount = 0

    /**
     * The number of folder rows over the mails; they come first in the list.
     */
    fun setOneInboxFolderCount(count: Int) {
        oneInboxFolderCount = count
    }

    /**
     * Only a MailListVirtualFolderItem fills the row; with an animation the icon fades in.
     */
    fun bind(item: MailListItem, folderUpdate: MailListAdapterFolderUpdate, animationDetails: ContactBadgeAnimationDetails) {
        // Any other item returns early and leaves the row's views as they were.
        val folderItem = item as? MailListVirtualFolderItem ?: return
        icon.setImageResource(FolderTypeConverter.getIconResForFolderType(folderItem.type))
        name.text = folderItem.name
        unreadCount.text = folderItem.unreadCount.toString()
        // A zero count hides the number rather than showing 0.
        unreadCount.visibility = if (folderItem.unreadCount > 0) View.VISIBLE else View.GONE
        // Folder rows come first, so with 3 of them the row at position 2 draws the divider.
        divider.visibility = if (bindingAdapterPosition == oneInboxFolderCount - 1) View.VISIBLE else View.GONE
        // Matched by folder id against the folder the list now shows.
        itemView.isActivated = folderItem.folder.folderId == folderUpdate.folderId
        if (animationDetails.shouldAnimate) {
            // Starting from 0 on each bind lets the fade show even on a recycled row.
            icon.alpha = 0f
            icon.animate().alpha(1f)
        }
        // Set anew on each bind, so a recycled row opens the folder it now shows.
        itemView.setOnClickListener { mailListItemActions.onOneInboxFolderClicked(folderItem) }
    }
}
