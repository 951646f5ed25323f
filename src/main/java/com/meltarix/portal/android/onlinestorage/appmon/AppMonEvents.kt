/*
 * Monitoring event names for shared-folder downloads and manual uploads. @JvmField lets Java read
 * them as plain static fields.
 */
package com.meltarix.portal.android.onlinestorage.appmon

import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName

/**
 * The online storage's AppMon event names.
 */
object AppMonEvents {
    @JvmField
    val START_DOWNLOAD_FROM_SHARED_FOLDER = MonitoringEventName("start_download_from_shared_folder")

    @JvmField
    val START_MANUAL_UPLOAD_INTO_SHARED_FOLDER = MonitoringEventName("start_manual_upload_into_shared_folder")
}
