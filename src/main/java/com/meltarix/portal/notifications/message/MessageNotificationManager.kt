/*
 * Keeps one new-mail notification per account in step with the account's unread inbox count from
 * the mail database. A caller can ask isNotificationUpdateNecessary to skip work when the count
 * equals the one last recorded. The caller then calls showNotificationAboutNewMailsIfEnabled,
 * which records the count and posts, replaces or cancels the notification whose id is the account
 * id.
 */
package com.meltarix.portal.notifications.message

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.MailDatabase
import de.web.mobile.android.mail.R
import java.util.concurrent.ConcurrentHashMap

/**
 * Tells of the unread mails in an account's inbox in one notification per account.
 */
class MessageNotificationManager(private val context: Context, private val mailDatabase: MailDatabase) {

    /**
     * Last count per account id, written even when the notification is cancelled, so a count of 0
     * is not handled again until it changes. The ConcurrentHashMap lets different threads read and
     * write it without locking.
     */
    private val notifiedCounts = ConcurrentHashMap<Long, Int>()

    /**
     * True when the account's unread count differs from the one last notified.
     */
    fun isNotificationUpdateNecessary(account: Account): Boolean = unreadCount(account) != notifiedCounts[account.id]

    fun showNotificationAboutNewMailsIfEnabled(account: Account) {
        val notifications = NotificationManagerCompat.from(context)
        val count = unreadCount(account)
        notifiedCounts[account.id] = count
        // Disabled notifications and zero unread mails both remove the account's existing
        // notification.
        if (!notifications.areNotificationsEnabled() || count == 0) {
            notifications.cancel(account.id.toInt())
            return
        }
        // Creating a channel that already exists keeps the user's settings for it, so this runs
        // before every post.
        notifications.createNotificationChannel(
            NotificationChannel(CHANNEL, context.getString(R.string.notification_channel_new_mails), NotificationManager.IMPORTANCE_DEFAULT),
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle(account.email)
            .setContentText(context.resources.getQuantityString(R.plurals.notification_unread_mails, count, count))
            .setNumber(count)
            .build()
        try {
            // Posting with the same id replaces the account's earlier notification instead of
            // adding another.
            notifications.notify(account.id.toInt(), notification)
        } catch (e: SecurityException) {
            // The user has not allowed notifications.
        }
    }

    private fun unreadCount(account: Account): Int = mailDatabase.mailDao().getUnreadInboxMailCount(account.id)

    private companion object {
        const val CHANNEL = "new_mails"
    }
}
