/*
 * Connects the outbox store to the mail list's special-folder contracts. Stored mails become rows,
 * store changes signal the list, deletions remove mails, and opening a row moves the mail back
 * into the drafts. Each class reads its store lazily through dagger.Lazy.
 */
package com.meltarix.portal.ui.maillist.moduleconnector.outbox

import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.ui.maillist.DeleteAction
import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.MailListObserver
import dagger.Lazy
import timber.log.Timber

/**
 * The outbox folder's rows are the account's mails waiting in the outbox store.
 */
class OutboxGetter(private val outboxRepo: Lazy<OutboxRepo>) : MailListGetter {
    override fun getMailListItems(accountId: Long) = outboxRepo.get().getMails(accountId).map {
        // Rows carry no uid or date and never show unread, starred or attachment marks. A missing
        // recipient, subject or preview becomes an empty string, and a mail without an id makes !!
        // throw.
        MailListMailItem(
            it.id!!, it.accountId, null, it.to.orEmpty(), it.subject.orEmpty(), it.previewText.orEmpty(), null,
            isUnread = false, isStarred = false, hasAttachments = false,
        )
    }
}

class OutboxFolderObserver(private val outboxRepo: Lazy<OutboxRepo>) : MailListObserver {
    /**
     * The subscription itself is the returned Disposable, and an error is logged and ends the
     * stream.
     */
    override fun observe(accountId: Long, onChanged: () -> Unit) =
        outboxRepo.get().getMailUpdates(accountId).subscribe({ onChanged() }, { Timber.e(it, "Observing the outbox failed") })
}

class OutboxDeletionActionHandler(private val outboxRepo: Lazy<OutboxRepo>) : DeleteAction {
    override fun delete(accountId: Long, itemIds: List<Long>) = outboxRepo.get().deleteMails(accountId, itemIds)
}

/**
 * An outbox mail opened goes back to the drafts, to be edited there.
 */
class OutboxListItemClickExecutor(
    private val outboxRepo: Lazy<OutboxRepo>,
    private val outboxSyncModuleAdapter: Lazy<OutboxSyncModuleAdapter>,
) : MailListItemClickExecutor {
    override fun onItemClicked(accountId: Long, itemId: Long) {
        // An id with no stored mail does nothing.
        val (mail, attachments) = outboxRepo.get().getMail(itemId) ?: return
        outboxSyncModuleAdapter.get().saveAsDraft(mail, attachments)
        // The mail is deleted only after saveAsDraft returns, so a save that throws leaves the
        // mail in the outbox.
        outboxRepo.get().deleteMails(accountId, listOf(itemId))
    }
}
