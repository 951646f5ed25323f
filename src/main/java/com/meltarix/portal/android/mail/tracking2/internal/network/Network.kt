/*
 * Keeps the blocking OkHttp call off the caller's thread. send switches to the background
 * dispatcher, looks up the Tracking2NetworkCommunicator the adapter gives for the account, and
 * returns that communicator's answer on whether the endpoint took the batch.
 */
package com.meltarix.portal.android.mail.tracking2.internal.network

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException

/**
 * Posts a batch with the account's communicator; a network failure counts as not sent.
 */
internal class Network(
    private val moduleAdapter: Tracking2ModuleAdapter,
    private val backgroundDispatcher: CoroutineDispatcher,
) {

    suspend fun send(accountUid: String, batch: String): Boolean = withContext(backgroundDispatcher) {
        try {
            moduleAdapter.getTracking2Communicator(accountUid).sendEvents(batch)
        } catch (e: IOException) {
            Timber.w(e, "Tracking2 events not sent")
            false
        }
    }
}
