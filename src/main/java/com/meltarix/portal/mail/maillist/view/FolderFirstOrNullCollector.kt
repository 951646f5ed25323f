/*
 * For each incoming folder, reads that folder's flow from the model's mail list repository, takes
 * only its first value and passes it to the wrapped collector. An empty flow sends nothing.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.model.Folder
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.firstOrNull

internal class FolderFirstOrNullCollector(
    private val collector: FlowCollector<FolderRepresentation>,
    private val model: MailListFragmentViewModel
) : FlowCollector<Folder> {
    /**
     * firstOrNull stops collecting after the first value, so later updates of that folder are
     * never forwarded.
     */
    override suspend fun emit(value: Folder) {
        // Forwards only the first representation of the folder, skipping null ones
        model.mailListRepo.getFolderFlow(value).firstOrNull()?.let {
            collector.emit(it)
        }
    }
}
