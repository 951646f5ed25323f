package com.meltarix.portal.ui.maillist.moduleconnector.drafts

import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.draftsync.entities.Draft
import com.meltarix.portal.android.mail.draftsync.helper.DraftDbObserver
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.DeleteAction
import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.MailListObserver
import dagger.Lazy
import timber.log.Timber

/**
 * The drafts folder's rows are the visible drafts of the draft store, each under its recipients.
 */
class DraftsGetter(private val draftRepo: Lazy<DraftRepo>) : MailListGetter {
    /**
     * The draft id becomes the row id, so delete and click get draft ids back. Missing recipients,
     * subject or preview become empty strings, and drafts always show as read.
     */
    override fun getMailListItems(accountId: Long) = draftRepo.get().getDrafts(accountId).map {
        MailListMailItem(
            it.draftId, it.accountId, it.uid, it.to.orEmpty(), it.subject.orEmpty(), it.previewText.orEmpty(), it.date.time,
            isUnread = false, isStarred = it.flagged, hasAttachments = it.hasAttachments,
        )
    }
}

class DraftFolderObserver(private val draftRepo: Lazy<DraftRepo>) : MailListObserver {
    override fun observe(accountId: Long, onChanged: () -> Unit) = draftRepo.get().getDraftUpdatesDisposable(
        object : DraftDbObserver {
            // The drafts passed in are dropped, since the getter reads them again on change.
            override fun onDraftUpdate(drafts: List<Draft>) = onChanged()
            // Errors are only logged, and onChanged is not called for them.
            override fun onDraftUpdateError(throwable: Throwable) = Timber.e(throwable, "Observing the drafts failed")
        },
    )
}

/**
 * Deleted drafts are hidden at once and deleted on the server in the background.
 */
class DraftsDeletionActionHandler(private val draftRepo: Lazy<DraftRepo>) : DeleteAction {
    override fun delete(accountId: Long, itemIds: List<Long>) {
        // Hiding first takes the rows off the list at once. The next call takes no ids, so it acts
        // on every hidden draft of the account.
        draftRepo.get().setDraftItemHidden(itemIds, accountId)
        draftRepo.get().deleteHiddenDrafts(accountId)
    }
}

/**
 * A draft opened has its body fetched, when it is not stored yet.
 */
class DraftListItemClickExecutor(private val draftRepo: Lazy<DraftRepo>) : MailListItemClickExecutor {
    override fun onItemClicked(accountId: Long, itemId: Long) {
        // A failed fetch is only logged, so a click never throws to the caller.
        runCatching { draftRepo.get().downloadDraftBody(accountId, itemId) }.onFailure { Timber.w(it, "Fetching the draft's body failed") }
    }
}
