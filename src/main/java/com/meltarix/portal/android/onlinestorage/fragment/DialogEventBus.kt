package com.meltarix.portal.android.onlinestorage.fragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Results of dialogs, each under the tag the dialog was shown with.
 */
open class DialogEventBus<T : Any> {
    /**
     * A PublishSubject replays nothing, so an answer posted before getEvents subscribes is lost.
     */
    private val bus = PublishSubject.create<Pair<String, T>>()

    fun post(tag: String, event: T) = bus.onNext(tag to event)

    /**
     * Filters by tag only; two dialogs shown with the same tag get each other's answers.
     */
    fun getEvents(tag: String): Observable<T> = bus.filter { it.first == tag }.map { it.second }
}

/**
 * The name a resource name dialog was confirmed with.
 */
data class ResourceNameDialogResult(val name: String)

class ResourceNameDialogEventBus : DialogEventBus<ResourceNameDialogResult>()

class ConfirmationDialogEventBus : DialogEventBus<ConfirmationDialogFragment.ConfirmationDialogEvent>()
