package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the unified inbox; its list is loaded with the first emission.
 */
internal class UnifiedFolderCollector(
    private val model: MailListFragmentViewModel,
    accountId: Long,
) : FlowCollector<FolderRepresentation?> {
    override suspend fun emit(value: FolderRepresentation?) {
        // Null emissions are skipped and leave the deferred pending. A second complete on the same
        // deferred has no effect.
        model.onMailListChanged(value ?: return)
        model.deferredUntilMailListLoaded?.complete(Unit)
    }
}
