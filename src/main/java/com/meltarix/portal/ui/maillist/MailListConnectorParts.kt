package com.meltarix.portal.ui.maillist

import com.meltarix.portal.mail.maillist.data.MailListItem
import io.reactivex.disposables.Disposable

/**
 * What a special folder's list offers over its rows.
 */
enum class MailListAction { DELETE, SELECT_ALL }

/**
 * The rows of a special folder whose mails the app keeps in a store of their own.
 */
interface MailListGetter {
    /**
     * Each item's id is the store's own id, which delete and click receive back.
     */
    fun getMailListItems(accountId: Long): List<MailListItem>
}

/**
 * Tells when the folder's rows changed, until the answer is disposed.
 */
interface MailListObserver {
    fun observe(accountId: Long, onChanged: () -> Unit): Disposable
}

/**
 * Removes the rows with these store ids from the account's special folder.
 */
interface DeleteAction {
    fun delete(accountId: Long, itemIds: List<Long>)
}

/**
 * Opens a row; called off the main thread.
 */
interface MailListItemClickExecutor {
    fun onItemClicked(accountId: Long, itemId: Long)
}
