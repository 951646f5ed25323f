/*
 * Gives tracked events a visit id. The id is reused while each event comes within the module
 * adapter's visit interval of the previous one; otherwise a random UUID starts a new visit. The id
 * and last-event time are cached in memory and saved to a DataStore, which is read only while the
 * cache is empty. Callers use getVisitId, which also updates the saved timestamp.
 */
package com.meltarix.portal.android.mail.tracking2.internal.visit

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider
import kotlinx.coroutines.flow.firstOrNull
import java.util.UUID
import kotlin.time.Duration

internal class VisitTracker(
    private val context: Context,
    private val timeProvider: TimeProvider,
    private val moduleAdapter: Tracking2ModuleAdapter,
) {

    private var currentVisitData: VisitData? = null

    private data class VisitData(
        val visitId: String,
        var lastEvent: Long,
    )

    suspend fun getVisitId(): String {
        var visitData = getStoredVisitData()
        val now = timeProvider.getCurrentTimeMillis()

        /**
         * The comparison is strict: with a 30-minute interval, an event 31 minutes after the last
         * starts a new visit, but one exactly 30 minutes later keeps the id.
         */
        if (visitData == null ||
            getVisitInterval().inWholeMilliseconds < now - visitData.lastEvent
        ) {
            // createNewVisitData already saves this record with now, so the check below skips a
            // second write.
            visitData = createNewVisitData(now)
        }

        // don't rewrite timestamp, if tracking more than one event per ms
        if (visitData.lastEvent != now) {
            visitData.lastEvent = now
            setStoredVisitData(visitData)
        }
        return visitData.visitId
    }

    private suspend fun getVisitInterval(): Duration {
        return moduleAdapter.getVisitInterval()
    }

    private suspend fun createNewVisitData(timeStamp: Long): VisitData {
        val visitData = VisitData(UUID.randomUUID().toString(), timeStamp)
        setStoredVisitData(visitData)

        return visitData
    }

    /**
     * The in-memory cache wins. Otherwise the first DataStore snapshot is read, and it is cached
     * only when both keys are present; if either key is missing, the result is null.
     */
    private suspend fun getStoredVisitData(): VisitData? {
        return currentVisitData ?: run {
            val currentPreference = context.getDataStore().data.firstOrNull()

            return currentPreference?.let { pref ->
                val storedVisitData = if (pref.contains(VISIT_ID) && pref.contains(LAST_EVENT)) {
                    VisitData(pref.get(VISIT_ID)!!, pref.get(LAST_EVENT)!!)
                } else {
                    null
                }

                storedVisitData?.also { currentVisitData = it }
            }
        }
    }

    private suspend fun setStoredVisitData(visitData: VisitData) {
        // The cache is updated first, so later reads in this instance skip the DataStore.
        currentVisitData = visitData
        context.getDataStore().edit { pref ->
            pref[VISIT_ID] = visitData.visitId
            pref[LAST_EVENT] = visitData.lastEvent
        }
    }
}
