/*
 * Names the online storage's tracking sections as shared constants. JvmField exposes them to Java
 * as plain static fields.
 */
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

    @JvmField
    val PI_SHARE_FILE = Section("pi.cloud.share.file")

    @JvmField
    val PI_SHARE_LINK = Section("pi.cloud.share.link")

    @JvmField
    val ITEM_SHARE_FILE = Section("action.cloud.share.file")

    @JvmField
    val ITEM_SHARE_LINK = Section("action.cloud.share.link")

    @JvmField
    val SHARE_LINK_CLICKED = Section("action.cloud.share.link.copy")

    /**
     * SharingPickerViewModel sends this through Tracker only after a share was created.
     */
    @JvmField
    val SHARE_LINK_CREATED = Section("action.cloud.share.link.create")
}
