/*
 * These are the counters of a transfer batch from which notification state is derived; itemsLeft
 * still counts temporarily failed items as pending.
 */
package com.meltarix.portal.android.onlinestorage.transfer.notification

import kotlin.jvm.JvmOverloads

data class NotificationData @JvmOverloads constructor(
    var destination: String? = null,
    val totalCount: Int = 0,
    val successfullyFinishedCount: Int = 0,
    val permanentlyFailedCount: Int = 0,
    val temporarilyFailedCount: Int = 0,
    var isPaused: Boolean = false
) {

    val itemsLeft: Int
        get() = totalCount - (successfullyFinishedCount + permanentlyFailedCount)

    /**
     * With a total of 5, 2 succeeded, 1 permanent and 2 temporary failures, this is true while
     * itemsLeft is still 2.
     */
    fun currentlyNothingToTransfer(): Boolean {
        return totalCount == successfullyFinishedCount + permanentlyFailedCount + temporarilyFailedCount
    }

    fun isNothingLeftToTransfer(): Boolean {
        return itemsLeft <= 0
    }

    fun isTransferringMultipleItems(): Boolean {
        return (!isPaused && itemsLeft > 1) || (itemsLeft == 1 && totalCount > 1)
    }

    fun isTransferringSingleItem(): Boolean {
        return !isPaused && itemsLeft == 1 && totalCount == 1
    }
}
