package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs

import android.os.Parcelable
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import org.json.JSONObject

/**
 * An operation on an account's resources, queued to QueueWorkerService and sent to the RestFS
 * operations endpoint.
 */
abstract class AbstractRestFSOperation : Parcelable {
    abstract val accountId: AccountId

    /**
     * CompoundOperation needs network as soon as any one of its operations does.
     */
    open fun requiresNetwork(): Boolean = true

    /**
     * The operation as the endpoint takes it.
     */
    abstract fun toJson(): JSONObject
}

/**
 * An operation whose result the screen shows before the service confirms it.
 */
abstract class AbstractOptimisticOperation : AbstractRestFSOperation()
