/*
 * Builds the explorer's starting point: a navigation segment wrapping a resource for the
 * communicator's root alias, shown as "/". Each call creates a new segment and resource.
 */
package com.meltarix.portal.android.onlinestorage.explorer.navigation

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

object NavigationManagerFactory {

    /**
     * The root folder, named "/" as the path shows it.
     */
    @JvmStatic
    fun createRootSegment() =
        NavigationSegment(Resource(SmartDriveCommunicator.getAliases().root, "/", null, "", true, 0, null))
}
