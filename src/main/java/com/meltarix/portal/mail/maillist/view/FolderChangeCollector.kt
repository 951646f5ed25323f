package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies folder changes to the model; falls back to the account's default folder when the folder is gone.
 */
internal class FolderChangeCollector(
    private val model: MailListFragmentViewModel,
    private val accountId: Long
) : FlowCollector<FolderRepresentation?> {
    override suspend fun emit(value: FolderRepresentation?) {
        if (value != null) {
            model.onMailListChanged(value)
            model.setAdPlacement(model.currentMailList)
        } else {
            model._folderChangedFlow.emit(model.mailListModuleAdapter.getDefaultFolder(accountId))
        }
        // Completed on every emission, either branch, so waiters resume once the first result
        // arrives; later completes have no effect.
        model.deferredUntilMailListLoaded?.complete(Unit)
    }
}
