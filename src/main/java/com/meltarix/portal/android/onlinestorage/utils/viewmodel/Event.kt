package com.meltarix.portal.android.onlinestorage.utils.viewmodel

/**
 * Content that is handled once, such as a screen to open, though LiveData hands it out again.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    /**
     * The first read returns the content and marks it handled; later reads get null. A null
     * content reads as null either way.
     */
    val contentIfNotHandled: T?
        get() = if (handled) null else content.also { handled = true }
}
