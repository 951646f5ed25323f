package com.meltarix.portal.android.onlinestorage.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection as Section

/**
 * The online storage's tracking sections.
 */
object TrackerSection {
    @JvmField
    val ACTION_FILE_OPEN = Section("action.cloud.file.open")

    @JvmField
    val INITIAL_AUTO_UPLOAD_FINISHED_NOTIFICATION_DISMISS = Section("action.cloud.autoupload.initial.notification.dismiss")
}
