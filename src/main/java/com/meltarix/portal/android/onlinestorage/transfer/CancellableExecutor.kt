package com.meltarix.portal.android.onlinestorage.transfer

import java.util.concurrent.Executors

/**
 * Runs the transfers one after the other on a thread of their own.
 */
class CancellableExecutor {
    /**
     * One thread, so a transfer waits until the one before it returns.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(transfer: () -> Unit) {
        executor.execute(transfer)
    }
}
