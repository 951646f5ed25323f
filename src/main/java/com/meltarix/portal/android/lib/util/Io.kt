package com.meltarix.portal.android.lib.util

import java.io.Closeable
import java.io.IOException
import timber.log.Timber

object Io {

    /**
     * Closes [closeable], if any, and only logs a failure.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // Only IOException is caught; any other exception from close still propagates.
            Timber.w(e, "Could not close")
        }
    }
}
