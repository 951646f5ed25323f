/*
 * Wraps NotificationManagerCompat so notifications are posted and cancelled by a tag and an
 * integer key; a later notify with the same pair replaces the earlier notification and cancel with
 * that pair removes it.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * The online storage's notifications, by account (the tag) and key.
 */
class NotificationManagerProxy(context: Context) {
    private val notificationManager = NotificationManagerCompat.from(context)

    @SuppressLint("MissingPermission")
    fun notify(tag: String, key: Int, notification: Notification) = notificationManager.notify(tag, key, notification)

    fun cancel(tag: String, key: Int) = notificationManager.cancel(tag, key)
}
