/*
 * Builds and posts one notification per account and transfer kind, using the download or upload
 * key. show() ensures the channel exists, picks the text from the counts in NotificationData, and
 * adds a hide action. That action broadcasts to NotificationCancelReceiver with the same key and
 * account.
 */
package com.meltarix.portal.android.onlinestorage.transfer.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.NotificationManagerProxy
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

/**
 * The notification of an account's downloads or uploads: what is left of them, with an action that
 * hides it (NotificationCancelReceiver).
 */
class TransferNotification(private val context: Context, private val accountId: AccountId, private val key: Int) {

    fun show(data: NotificationData, currentName: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating an existing one again just keeps it, so
        // this runs on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.cloud_transfer_channel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val text = when {
            // Shows successes out of the total: 10 items with 2 permanently failed give 8 of 10.
            data.isNothingLeftToTransfer() -> context.getString(R.string.cloud_transfer_done, data.totalCount - data.permanentlyFailedCount, data.totalCount)
            // A single item shows its own name instead of a count.
            data.isTransferringSingleItem() -> currentName
            else -> context.getString(R.string.cloud_transfer_left, data.itemsLeft)
        }
        val hide = Intent(context, NotificationCancelReceiver::class.java)
            .setAction(NotificationCancelReceiver.CANCEL_ACTION)
            .putExtra(NotificationCancelReceiver.NOTIFICATION_KEY, key)
            .putExtra(NotificationCancelReceiver.NOTIFICATION_ACCOUNT_ID, accountId)
        // Using the key as request code keeps the download and upload pending intents apart.
        // UPDATE_CURRENT refreshes the extras when one is reused.
        val hideIntent = PendingIntent.getBroadcast(context, key, hide, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // It stays ongoing until nothing is left to transfer.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(data.destination)
            .setContentText(text)
            .setOngoing(!data.isNothingLeftToTransfer())
            .addAction(0, context.getString(R.string.cloud_transfer_hide), hideIntent)
            .build()
        // Posted with the account value and key, the same pair the hide action carries.
        NotificationManagerProxy(context).notify(accountId.value, key, notification)
    }

    companion object {
        const val DOWNLOAD_KEY = 1
        const val UPLOAD_KEY = 2
        private const val CHANNEL_ID = "onlinestorage_transfers"
    }
}
