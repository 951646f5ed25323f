package com.meltarix.portal.util.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/**
 * A value for LiveData that is handled once: [getContentIfNotHandled] gives it the first time
 * only, [peekContent] always.
 */
class Event<out T>(private val content: T) {

    /**
     * Not synchronised, so read it on the main thread, where LiveData calls its observers.
     */
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}

/**
 * Observes the events' contents, each once.
 */
inline fun <T> LiveData<Event<T>>.observeEvent(owner: LifecycleOwner, crossinline onEvent: (T) -> Unit) {
    // All observers share the one flag, so a second observer of the same event gets nothing.
    observe(owner) { event -> event?.getContentIfNotHandled()?.let { onEvent(it) } }
}
