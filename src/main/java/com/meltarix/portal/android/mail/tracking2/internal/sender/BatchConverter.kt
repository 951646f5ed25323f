package com.meltarix.portal.android.mail.tracking2.internal.sender

import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingEventEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * A batch of stored events as the JSON array the endpoint takes.
 */
internal class BatchConverter {
    /**
     * Each stored string is parsed again. One malformed event throws JSONException and fails the
     * whole batch, and an empty list gives "[]".
     */
    fun convert(events: List<TrackingEventEntity>): String = JSONArray(events.map { JSONObject(it.event) }).toString()
}
