/*
 * Groups operations of one account into a single parcelable unit whose requests go through one
 * SmartDriveCommunicator.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs

import android.os.Parcelable
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import kotlinx.parcelize.Parcelize

/**
 * Operations run one after the other; the first that fails stops the rest.
 */
@Parcelize
class CompoundOperation(val accountId: AccountId, val operations: List<AbstractRestFSOperation>) : Parcelable {

    /**
     * True when at least one operation needs the network; an empty list gives false.
     */
    fun requiresNetwork(): Boolean = operations.any { it.requiresNetwork() }

    @Throws(SmartDriveException::class)
    fun performRequest(smartDriveCommunicator: SmartDriveCommunicator) {
        // Runs in list order; an exception from one propagates, and operations already sent stay
        // done on the server. An empty list sends nothing.
        operations.forEach {
            // Both branches send the same request; the choice only picks the communicator's
            // optimistic entry point.
            if (it is AbstractOptimisticOperation) {
                smartDriveCommunicator.performOptimisticOperationRequest(it)
            } else {
                smartDriveCommunicator.performOperation(it)
            }
        }
    }
}
