/*
 * Relays external-share change events from post callers to every subscriber of events, through one
 * shared PublishSubject.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ExternalShareAlteredEventBus {

    data class Event(
        val eventType: EventType,
        val payload: Any? = null
    )

    enum class EventType {
        FILE_UPLOADED,
        CONNECTED_SHARE_ADDED,
        CONNECTED_SHARE_MODIFIED
    }

    private val bus = PublishSubject.create<Event>()

    /**
     * Subscribers receive only events posted after they subscribe; earlier events are not
     * replayed.
     */
    val events = bus as Observable<Event>

    fun post(event: Event) {
        bus.onNext(event)
    }
}
