/*
 * Binds one mail into a recycled row. bind sets the texts and marks at once, then starts a
 * coroutine in the lifecycle scope that parses the sender's display names on the background
 * dispatcher; only after that are the sender text and badge set. Each bind cancels the previous
 * sender job and clears or reloads the trusted image, so a recycled row does not keep a former
 * mail's sender or image. disposeResources does the same when the row leaves. Holders are built
 * only through from.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.meltarix.portal.android.mail.draftsync.helper.AddressParser
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.databinding.MailListItemBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.model.MailList
import com.meltarix.portal.ui.utils.MailTimeFormatter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A mail row: the sender's badge and name, subject, preview and date, with the unread, star and
 * attachment marks, a trusted sender's image and the delete confirmation after a swipe. The
 * sender's names are parsed on the background dispatcher; a click is tracked and opens the mail.
 */
class MailListMailViewHolder private constructor(
    private val mailListRow: MailListItemBinding,
    private val mailTimeFormatter: MailTimeFormatter,
    private val mailListItemActions: MailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val lifecycleScope: CoroutineScope,
    private val glideRequestManager: RequestManager,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val trackingCallback: (MailListItem, TrackerType) -> Unit,
    private val addressParser: AddressParser,
) : RecyclerView.ViewHolder(mailListRow.root), DisposableViewHolder {

    /**
     * The smart inbox categories the mail's account may use.
     */
    data class SmartInboxAccountPermissions(
        val hasAccountNewsletterPermission: Boolean,
        val hasAccountShoppingPermission: Boolean,
        val hasAccountSocialMediaPermission: Boolean,
    )

    /**
     * Written only through setLastDraggedRowHeightViewHolder; bindDeleteConfirmation uses it only
     * when positive.
     */
    private var lastDraggedRowHeight = -1
    /**
     * The sender parse of the current bind, kept so a rebind or dispose can cancel it before it
     * writes into a row that now shows another mail.
     */
    private var senderJob: Job? = null

    /**
     * The height of the row last swiped, which the delete confirmation keeps; -1 for none.
     */
    fun setLastDraggedRowHeightViewHolder(height: Int) {
        lastDraggedRowHeight = height
    }

    fun bind(
        mailList: MailList,
        item: MailListMailItem,
        folderUpdate: MailListAdapterFolderUpdate?,
        animationDetails: ContactBadgeAnimationDetails,
        flags: MailListMailViewHolderViewFlags,
        smartInboxAccountPermissions: SmartInboxAccountPermissions,
    ) {
        bindSender(item, flags.selected, animationDetails)
        mailListRow.subject.text = item.subject
        mailListRow.preview.text = item.preview
        // A mail without an internal date shows an empty date, not the one the row held before.
        mailListRow.date.text = item.internalDate?.let(mailTimeFormatter::format).orEmpty()
        // The user's own mails in outgoing folders are never marked unread.
        val isOutgoingFolder = folderUpdate != null && folderUpdate.folderType in OUTGOING_FOLDER_TYPES
        val showUnread = item.isUnread && !isOutgoingFolder
        // INVISIBLE keeps the mark's space in the layout whether the mail is unread or not.
        mailListRow.unreadMark.visibility = if (showUnread) View.VISIBLE else View.INVISIBLE
        mailListRow.sender.setTypeface(null, if (showUnread) Typeface.BOLD else Typeface.NORMAL)
        mailListRow.attachment.visibility =
            if (flags.showAttachmentsInMailList && item.hasAttachments) View.VISIBLE else View.GONE
        mailListRow.star.visibility = if (flags.isStarSupported) View.VISIBLE else View.GONE
        // An unstarred mail's star stays visible, faded to a quarter opacity.
        mailListRow.star.alpha = if (item.isStarred) 1f else UNSTARRED_ALPHA
        itemView.isActivated = flags.selected
        bindTrustedImage(item)
        bindDeleteConfirmation(item, flags.showDeleteConfirmationControl)

        // Listeners are set on every bind so they capture this bind's item; otherwise a recycled
        // row would act on the mail it showed before.
        mailListRow.contactBadge.setOnClickListener { mailListItemActions.onContactBadgeClicked(item) }
        mailListRow.star.setOnClickListener { mailListItemActions.onStarClicked(item) }
        itemView.setOnClickListener {
            trackingCallback(item, TrackerType.CLICK)
            mailListItemActions.onMailClicked(mailList, item, smartInboxAccountPermissions)
        }
    }

    /**
     * The sender text is cleared at once, so a recycled row shows no name until parsing ends. The
     * badge is redrawn only when parsing ends, so until then it keeps the previous image.
     */
    private fun bindSender(item: MailListMailItem, selected: Boolean, animationDetails: ContactBadgeAnimationDetails) {
        senderJob?.cancel()
        mailListRow.sender.text = null
        senderJob = lifecycleScope.launch {
            val names = withContext(backgroundDispatcher) { addressParser.getDisplayNames(item.sender) }
            // An empty parse result shows the no-sender text, but the badge still receives the
            // empty names, so an unselected badge draws "?".
            mailListRow.sender.text = names.ifEmpty { itemView.context.getString(R.string.general_no_sender) }
            // The animation details reach the badge only after parsing, so a flip starts when the
            // names arrive, not at bind time.
            contactBadgeHelper.bindBadge(mailListRow.contactBadge, names, selected, animationDetails)
        }
    }

    private fun bindTrustedImage(item: MailListMailItem) {
        // Only the first trusted image is ever shown.
        val imageUrl = item.trustedImages.firstOrNull()
        if (item.showTrustedImage && imageUrl != null) {
            mailListRow.trustedImage.visibility = View.VISIBLE
            glideRequestManager.load(imageUrl).into(mailListRow.trustedImage)
        } else {
            // Clearing cancels a load started for a mail this row showed before, so that image
            // cannot land in this row.
            glideRequestManager.clear(mailListRow.trustedImage)
            mailListRow.trustedImage.visibility = View.GONE
        }
    }

    private fun bindDeleteConfirmation(item: MailListMailItem, show: Boolean) {
        val deleteConfirmation = mailListRow.deleteConfirmation
        deleteConfirmation.visibility = if (show) View.VISIBLE else View.GONE
        // For example, a swiped row 72 px high gives its confirmation a minimum height of 72 px;
        // with -1 or 0, the minimum is 0.
        deleteConfirmation.minimumHeight = if (show && lastDraggedRowHeight > 0) lastDraggedRowHeight else 0
        deleteConfirmation.setOnClickListener { mailListItemActions.onDeleteConfirmed(item) }
    }

    /**
     * Stops the sender's parsing and the trusted image's load of a row that left the screen.
     */
    override fun disposeResources() {
        // Only the background work stops; the row's texts, badge and listeners stay as they are.
        senderJob?.cancel()
        glideRequestManager.clear(mailListRow.trustedImage)
    }

    companion object {
        private const val UNSTARRED_ALPHA = 0.25f
        private val OUTGOING_FOLDER_TYPES =
            setOf(FolderTypes.FOLDER_TYPE_DRAFTS, FolderTypes.FOLDER_TYPE_SENT, FolderTypes.FOLDER_TYPE_OUTBOX)

        /**
         * The only way to build a holder, since the constructor is private.
         */
        fun from(
            mailListRow: MailListItemBinding,
            mailTimeFormatter: MailTimeFormatter,
            mailListItemActions: MailListItemActions,
            contactBadgeHelper: ContactBadgeHelper,
            lifecycleScope: CoroutineScope,
            glideRequestManager: RequestManager,
            backgroundDispatcher: CoroutineDispatcher,
            trackingCallback: (MailListItem, TrackerType) -> Unit,
            addressParser: AddressParser,
        ) = MailListMailViewHolder(
            mailListRow,
            mailTimeFormatter,
            mailListItemActions,
            contactBadgeHelper,
            lifecycleScope,
            glideRequestManager,
            backgroundDispatcher,
            trackingCallback,
            addressParser,
        )
    }
}
