/*
 * Broadcasts a signal with no payload each time post is called.
 */
package com.meltarix.portal.android.onlinestorage.search

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class TimelineAlteredEventBus {

    private val bus = PublishSubject.create<Any>()

    /**
     * Typed as Observable, so callers subscribe here and post through post().
     */
    val events: Observable<Any>
        get() = bus

    fun post() {
        bus.onNext(Any())
    }
}
