package com.meltarix.portal.helper

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Wrapping the dispatcher lets tests substitute another one.
 */
class DispatcherProvider {
    /**
     * IO thread to do long running async IO such as file processing, database operations, etc.
     */
    fun ioDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
