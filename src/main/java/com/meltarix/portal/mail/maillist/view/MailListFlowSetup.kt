/*
 * Loads the given mail list into the model, choosing a path by the list's kind. Searches and
 * orders are converted to a representation at once, and the load wait is released. Folders are
 * followed through a cancellable repository flow: unified accounts use the unified folder flow,
 * and other accounts use the folder's own flow. Any other list kind does nothing.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.toFolderRepresentation
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import kotlinx.coroutines.flow.cancellable

internal class MailListFlowSetup(
    private val list: MailList,
    private val model: MailListFragmentViewModel,
    private val accountId: Long
) {
    suspend fun execute() {
        when (list) {
            is SearchQuery, is Order -> {
                model.onMailListChanged(list.toFolderRepresentation(accountId))
                model.deferredUntilMailListLoaded?.complete(Unit)
            }
            is Folder -> {
                if (model.isAccountUnified(accountId)) {
                    model.mailListRepo.unifiedFolderFlow.cancellable().collect(
                        UnifiedFolderCollector(model, accountId)
                    )
                } else {
                    if (list is Folder.VirtualFolder) {
                        model.mailListModuleAdapter.removeNewFlagsFor(accountId, list)
                    }
                    // execute suspends here until the flow ends or its coroutine is cancelled;
                    // cancellable() checks for cancellation on each emission.
                    model.mailListRepo.getFolderFlow(list).cancellable().collect(
                        FolderChangeCollector(model, accountId)
                    )
                }
            }
            else -> {
                // no op
            }
        }
    }
}
