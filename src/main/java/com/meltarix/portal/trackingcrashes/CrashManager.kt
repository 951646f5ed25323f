package com.meltarix.portal.trackingcrashes

import java.util.ArrayDeque
import timber.log.Timber

/**
 * Crash reporting: keeps the latest breadcrumbs and reports handled crashes with them to the log.
 */
class CrashManager {

    /**
     * ArrayDeque isn't thread-safe; the synchronized methods guard every access to it.
     */
    private val breadcrumbs = ArrayDeque<GenericBreadcrumb>()

    @Synchronized
    fun addBreadcrumb(breadcrumb: GenericBreadcrumb) {
        // At 50 the oldest is dropped first, so at most 50 are kept, newest last.
        if (breadcrumbs.size == MAX_BREADCRUMBS) breadcrumbs.removeFirst()
        breadcrumbs.addLast(breadcrumb)
    }

    @Synchronized
    fun submitHandledCrash(throwable: Throwable, message: String) {
        // toList copies the breadcrumbs under the lock, so the log gets a consistent snapshot.
        Timber.e(throwable, "Handled crash: %s; breadcrumbs: %s", message, breadcrumbs.toList())
    }

    private companion object {
        const val MAX_BREADCRUMBS = 50
    }
}
