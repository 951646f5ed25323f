package com.meltarix.portal.android.mail.tracking2

import com.meltarix.portal.android.mail.tracking2.event.ScreenViewEvent
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage
import com.meltarix.portal.android.mail.tracking2.model.AppEventData
import com.meltarix.portal.android.mail.tracking2.model.EventPayloadData
import com.meltarix.portal.android.mail.tracking2.model.MobileDeviceInfo
import com.meltarix.portal.android.mail.tracking2.model.VisitInfoData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

/**
 * Takes the events of each account while Tracking2 is enabled: each event gets the enrichers'
 * data (visit, app and account, device) and is stored as JSON until it is sent.
 */
class Collector internal constructor(
    private val storage: Storage,
    private val enrichers: Set<PayloadEnricher>,
    private val moduleAdapter: Tracking2ModuleAdapter,
) {
    /**
     * SupervisorJob keeps one failed flush from cancelling the scope, so later flushes still run.
     * IO because storage and network work block.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The stored events by account uid, oldest first. */
    val eventsPerAccount: Flow<Map<String, List<String>>> get() = storage.eventsPerAccount

    suspend fun track(accountUid: String, event: ScreenViewEvent) {
        // While Tracking2 is disabled, the event is dropped, not kept for later.
        if (!moduleAdapter.isTracking2Enabled()) return
        // Enrichers run one after another on this coroutine. If one throws, nothing is stored.
        val data = enrichers.map { it.enrich(accountUid) }
        // single() throws unless the enricher set yields exactly one VisitInfoData, one
        // AppEventData and one MobileDeviceInfo. A missing or doubled type fails every event.
        val payload = EventPayloadData(
            screenViewId = UUID.randomUUID().toString(),
            visitId = data.filterIsInstance<VisitInfoData>().single().visitId,
            appEventData = data.filterIsInstance<AppEventData>().single(),
            mobileDeviceInfo = data.filterIsInstance<MobileDeviceInfo>().single(),
        )
        // The event is stored as a JSON string, so later key changes do not touch events already
        // stored.
        storage.store(accountUid, toJson(event, payload).toString())
    }

    /** Sends the account's stored events at once. */
    /**
     * Sends the account's stored events in the background, as a tap on the debug panel asks.
     */
    fun flush(accountUid: String): Job = scope.launch { storage.flush(accountUid) }

    /**
     * One flat object per event. Renaming a key changes what is stored and later sent in the
     * batch.
     */
    private fun toJson(event: ScreenViewEvent, payload: EventPayloadData): JSONObject {
        val app = payload.appEventData
        val device = payload.mobileDeviceInfo
        return JSONObject()
            .put("businessEventType", event.eventData.businessEventType).put("contentName", event.eventData.contentName)
            .put("pageType", event.eventData.pageType).put("applicationArea", event.eventData.applicationArea)
            .put("screenViewId", payload.screenViewId).put("visitId", payload.visitId)
            .put("timestamp", app.timestamp).put("applicationId", app.applicationId).put("brand", app.brand).put("uaId", app.uaId)
            .put("appVersion", app.clientInfo.appVersion).put("countryCode", app.clientInfo.countryCode)
            .put("hashedAccountId", app.hashedAccountId).put("isPayMailer", app.isPayMailer).put("tcString", app.tcString)
            .put("deviceManufacturer", device.manufacturer).put("deviceModel", device.model).put("osVersion", device.osVersion)
    }
}
