/*
 * Turns a flow of folders into a flow of their representations. Collecting it collects the folder
 * flow through a FolderFirstOrNullCollector, so each folder yields at most one representation, in
 * the order the folders arrive.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.model.Folder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FolderRepresentationFlow(
    private val folders: Flow<Folder>,
    private val model: MailListFragmentViewModel
) : Flow<FolderRepresentation> {

    override suspend fun collect(collector: FlowCollector<FolderRepresentation>) {
        folders.collect(
            FolderFirstOrNullCollector(
                collector = collector,
                model = model
            )
        )
    }
}
