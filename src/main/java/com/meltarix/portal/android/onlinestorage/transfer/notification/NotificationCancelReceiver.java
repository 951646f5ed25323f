/*
 * Receives broadcasts from notification actions and does one of three things based on which extras
 * are present. When both the key and account id extras are set, it cancels the notification
 * identified by the account id value and the integer key through NotificationManagerProxy. When
 * only the dismiss extra is set, it records a tracker event; otherwise it logs an error. The
 * tracker is injected at the start of every broadcast.
 */
package com.meltarix.portal.android.onlinestorage.transfer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.notification.NotificationManagerProxy;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;

import javax.inject.Inject;

import timber.log.Timber;

public class NotificationCancelReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";

    public static final String NOTIFICATION_ACCOUNT_ID = "NOTIFICATION_ACCOUNT_ID";

    public static final String CANCEL_ACTION = "com.meltarix.portal.android.onlinestorage.CANCEL_ACTION";

    public static final String INITIAL_AUTO_UPLOAD_FINISHED_NOTIFICATION_DISMISS =
            "INITIAL_AUTO_UPLOAD_FINISHED_NOTIFICATION_DISMISS";

    @Inject
    protected Tracker tracker;

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Must come before the tracker branch, since the tracker field is empty until this call
        // fills it.
        ComponentProvider.getApplicationComponent().inject(this);
        // Both extras are required together; a key without an account id falls through to the
        // later checks.
        if (intent.hasExtra(NOTIFICATION_KEY) && intent.hasExtra(NOTIFICATION_ACCOUNT_ID)) {
            int notificationKey = intent.getExtras().getInt(NOTIFICATION_KEY);
            // The account id is read back as a parcelable, so the sender must put an AccountId
            // under this key.
            AccountId accountId = intent.getExtras().getParcelable(NOTIFICATION_ACCOUNT_ID);
            NotificationManagerProxy notificationManager = new NotificationManagerProxy(context);
            notificationManager.cancel(accountId.getValue(), notificationKey);
        } else if (intent.hasExtra(INITIAL_AUTO_UPLOAD_FINISHED_NOTIFICATION_DISMISS)) {
            tracker.callTracker(TrackerSection.INITIAL_AUTO_UPLOAD_FINISHED_NOTIFICATION_DISMISS);
        } else {
            Timber.e("Called NotificationCancelReceiver without notification key extra.");
        }
    }
}
