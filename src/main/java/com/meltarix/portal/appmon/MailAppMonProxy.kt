/*
 * Forwards monitoring, error and duration events to AppMon only while the APP_MON feature is
 * enabled; when it is off, each call does nothing and logs nothing. Every overload reads the
 * toggle on each call rather than once at construction. The overloads differ only in the event
 * type they accept and the label they log, except the one taking a reason, which builds an Error
 * event itself.
 */
package com.meltarix.portal.appmon

import com.meltarix.portal.android.lib.appmon.AppMon
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent
import com.meltarix.portal.android.lib.appmon.events.ErrorEventName
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import com.meltarix.portal.android.lib.appmon.events.SingleDurationEvent
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import dagger.Reusable
import timber.log.Timber

/**
 * A wrapper around the appMon library to be able to disable it with the feature toggle
 */
@Reusable
class MailAppMonProxy(private val appMon: AppMon, private val featureManager: FeatureManager) {

    fun sendEvent(event: AppMonEvent) {
        if (featureManager.isFeatureEnabled(FeatureEnum.APP_MON)) {
            Timber.v("AppMonEvent submitted to AppMon %s", event)
            appMon.sendEvent(event)
        }
    }

    fun sendEvent(eventName: MonitoringEventName) {
        if (featureManager.isFeatureEnabled(FeatureEnum.APP_MON)) {
            Timber.v("MonitoringEventName submitted to AppMon %s", eventName)
            appMon.sendEvent(eventName)
        }
    }

    fun sendEvent(eventName: ErrorEventName) {
        if (featureManager.isFeatureEnabled(FeatureEnum.APP_MON)) {
            Timber.v("ErrorEventName submitted to AppMon %s", eventName)
            appMon.sendEvent(eventName)
        }
    }

    /**
     * The reason goes into a one-entry map under the key "reason"; for example, the reason
     * "timeout" sends AppMonEvent.Error(eventName, {reason=timeout}).
     */
    fun sendEvent(eventName: ErrorEventName, reason: String) {
        if (featureManager.isFeatureEnabled(FeatureEnum.APP_MON)) {
            Timber.v("ErrorEventName submitted to AppMon %s", eventName)
            appMon.sendEvent(
                AppMonEvent.Error(
                    eventName,
                    mapOf("reason" to reason)
                )
            )
        }
    }

    fun sendEvent(duration: SingleDurationEvent) {
        if (featureManager.isFeatureEnabled(FeatureEnum.APP_MON)) {
            Timber.v("SingleDuration submitted to AppMon %s", duration)
            appMon.sendEvent(duration)
        }
    }
}
