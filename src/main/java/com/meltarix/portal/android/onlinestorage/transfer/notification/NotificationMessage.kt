/*
 * Update messages for transfer notifications: queue checks by URI, pause state and progress per
 * transfer type, and hiding download or upload info.
 */
package com.meltarix.portal.android.onlinestorage.transfer.notification

sealed class NotificationMessage {
    data class CheckDownloadQueue(val uri: String) : NotificationMessage()
    data class CheckUploadQueue(val uri: String) : NotificationMessage()
    data class Paused(val type: Int, val isPaused: Boolean) : NotificationMessage()
    data class Progress(val type: Int, val progress: Int, val name: String) : NotificationMessage()
    object HideDownloadInfo : NotificationMessage()
    object HideUploadInfo : NotificationMessage()
}
