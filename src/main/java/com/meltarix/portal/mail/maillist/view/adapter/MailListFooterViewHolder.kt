package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.databinding.MailListFooterBinding
import com.meltarix.portal.mail.maillist.ui.MailListItemActions

/**
 * The footer under the mails: a button that loads the folder's next page, or a progress while a
 * page loads.
 */
class MailListFooterViewHolder(
    private val mailListRow: MailListFooterBinding,
    mailListItemActions: MailListItemActions,
) : RecyclerView.ViewHolder(mailListRow.root) {

    /**
     * Set once, since the click does not depend on the bound data.
     */
    init {
        mailListRow.footerLoadMore.setOnClickListener { mailListItemActions.onLoadMoreClicked() }
    }

    /**
     * Exactly one of the progress and the button is visible at a time.
     */
    fun updateLoadingProgress(isLoading: Boolean) {
        mailListRow.footerProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
        mailListRow.footerLoadMore.visibility = if (isLoading) View.GONE else View.VISIBLE
    }
}
