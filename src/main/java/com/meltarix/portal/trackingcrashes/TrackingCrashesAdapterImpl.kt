package com.meltarix.portal.trackingcrashes

/**
 * Lets the feature modules report handled crashes through the app's [CrashManager].
 */
class TrackingCrashesAdapterImpl(private val crashManager: CrashManager) {

    /**
     * Only handled crashes are reported; the manager's breadcrumbs go along with each one.
     */
    fun submitHandledCrash(throwable: Throwable, message: String) = crashManager.submitHandledCrash(throwable, message)
}
