/*
 * Passes each folder representation to the fragment's module adapter, reporting it as the selected
 * folder and recording whether its type is a smart inbox type.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import kotlinx.coroutines.flow.FlowCollector

internal class MailListFragmentFolderCollector(
    private val fragment: MailListFragment
) : FlowCollector<FolderRepresentation> {
    override suspend fun emit(value: FolderRepresentation) {
        // If the fragment has no host activity API, the value is dropped without any call.
        fragment.hostActivityApi?.let {
            fragment.mailListModuleAdapter.onFolderSelected(it, value.accountId, value.toFolder(), value.type)
            fragment.mailListModuleAdapter.setComingFrom(it, FolderTypes.isSmartInboxFolderType(value.type))
        }
    }
}
