package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * An inbox ad that Criteo fills. A click opens the ad and reports it through onAdClicked on the
 * background dispatcher; the placeholder keeps the row's place with the content hidden.
 */
class CriteoInboxAdViewHolder(
    view: View,
    private val mailListItemActions: MailListItemActions,
    backgroundDispatcher: CoroutineDispatcher,
    private val onAdClicked: (MailListItem) -> Unit,
) : RecyclerView.ViewHolder(view), DisposableInboxAd {

    /**
     * With the SupervisorJob, a failing click report doesn't cancel the scope, so later clicks
     * still report.
     */
    private val backgroundScope = CoroutineScope(SupervisorJob() + backgroundDispatcher)

    fun bind(item: MailListItem?) {
        if (item is MailListCriteoInboxAdItem) {
            itemView.visibility = View.VISIBLE
            itemView.setOnClickListener {
                mailListItemActions.onInboxAdClicked(item)
                backgroundScope.launch { onAdClicked(item) }
            }
        } else {
            // INVISIBLE keeps the row's height for the placeholder, and the click is removed so
            // the placeholder does nothing.
            itemView.visibility = View.INVISIBLE
            itemView.setOnClickListener(null)
        }
    }

    /**
     * Cancels click reports still running; the holder can be bound again afterwards.
     */
    override fun disposeResources() {
        // Only the children are cancelled, so the scope stays usable when the holder is bound
        // again.
        backgroundScope.coroutineContext.cancelChildren()
        itemView.setOnClickListener(null)
    }
}
