/*
 * Compares a resource id with the root alias the communicator reports, by plain string equality.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator

object ContainerHelper {
    @JvmStatic
    fun isRoot(resourceId: String): Boolean = resourceId == SmartDriveCommunicator.getAliases().root
}
