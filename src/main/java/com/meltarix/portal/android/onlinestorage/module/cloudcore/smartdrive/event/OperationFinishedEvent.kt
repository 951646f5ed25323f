/*
 * Carries the finished operation as a Parcelable. Because the constructor is private, only the two
 * createSuccess overloads make events, so operation is always an AbstractRestFSOperation or a
 * CompoundOperation and receivers can tell which with is.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event

import android.os.Parcelable
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.CompoundOperation

/**
 * Posted on the EventBus when a queued operation succeeded.
 */
class OperationFinishedEvent private constructor(val operation: Parcelable) {

    companion object {
        @JvmStatic
        fun createSuccess(operation: AbstractRestFSOperation) = OperationFinishedEvent(operation)

        @JvmStatic
        fun createSuccess(operation: CompoundOperation) = OperationFinishedEvent(operation)
    }
}
