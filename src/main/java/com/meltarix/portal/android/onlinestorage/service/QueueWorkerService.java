/*
 * Runs queued storage operations on the IntentService worker thread, which takes intents one at a
 * time. onHandleIntent reads the operation from one of two parcelable extras and casts it, which
 * selects the matching onOperation overload. Each overload looks up the operation's account and
 * checks the network if needed. It then holds a partial wake lock while the account's
 * SmartDriveCommunicator runs the work, and posts either a success event or the caught
 * SmartDriveException on the default EventBus. Both injected fields are filled in the constructor,
 * so they are set before any intent arrives.
 */
package com.meltarix.portal.android.onlinestorage.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractOptimisticOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.CompoundOperation;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class QueueWorkerService extends IntentService {

    /**
     * Extra key whose presence, whatever its value, makes onHandleIntent call stopSelf.
     */
    private static final String KEY_STOP = "key_stop";

    @Inject
    NetworkUtils networkUtils;

    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;

    public QueueWorkerService() {
        super("QueueWorkerService");
        // Injection runs here rather than in onCreate, so the application component must already
        // exist when the platform constructs the service.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * Handles one plain or optimistic operation and reports through EventBus, not a return value;
     * an unknown account id makes the whole call a silent no-op.
     */
    protected void onOperation(@NonNull AbstractRestFSOperation operation) {
        OnlineStorageAccount account = onlineStorageAccountManager.getAccount(operation.getAccountId());
        if (account != null) {
            SmartDriveCommunicator smartDriveCommunicator = account.getRestFsClient().getSmartDriveCommunicator();
            // The lock is only created here; it is acquired after the network check, so the early
            // return below never leaves a held lock behind.
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onlinestorage:QueueWorkerServiceLock");

            // Operations that need no network skip this check; otherwise a missing connection is
            // reported as a general network SmartDriveException event and nothing is sent.
            if (operation.requiresNetwork() && !networkUtils.hasActiveNetworkConnection()) {
                EventBus.getDefault().post(new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR));
                return;
            }

            try {
                // The timeout is 10 minutes, 600000 ms, after which the lock lapses on its own
                // even if the request is still running.
                wakeLock.acquire(TimeUnit.MINUTES.toMillis(10L));
                // Optimistic operations take their own communicator call; every other subtype goes
                // through performOperation.
                if (operation instanceof AbstractOptimisticOperation) {
                    smartDriveCommunicator.performOptimisticOperationRequest((AbstractOptimisticOperation) operation);
                } else {
                    smartDriveCommunicator.performOperation(operation);
                }
                // Posted only when the request returned without a SmartDriveException; other
                // exceptions skip both posts and leave after the finally block.
                EventBus.getDefault().post(OperationFinishedEvent.createSuccess(operation));
            } catch (SmartDriveException e) {
                Timber.w(e, "Could not perform operation %s", operation);
                // The exception object itself is the event, so subscribers must listen for
                // SmartDriveException to see failures.
                EventBus.getDefault().post(e);
            } finally {
                // The timed lock may already have lapsed, and releasing a lock that is not held
                // throws, so release only while held.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Same account lookup, network check and wake lock flow as the single-operation overload, but
     * the compound operation drives the communicator itself through performRequest.
     */
    protected void onOperation(@NonNull CompoundOperation operation) {
        OnlineStorageAccount account = onlineStorageAccountManager.getAccount(operation.getAccountId());
        if (account != null) {
            SmartDriveCommunicator smartDriveCommunicator = account.getRestFsClient().getSmartDriveCommunicator();
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onlinestorage:QueueWorkerServiceLock");

            if (operation.requiresNetwork() && !networkUtils.hasActiveNetworkConnection()) {
                EventBus.getDefault().post(new SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR));
                return;
            }

            try {
                wakeLock.acquire(TimeUnit.MINUTES.toMillis(10L));
                operation.performRequest(smartDriveCommunicator);
                EventBus.getDefault().post(OperationFinishedEvent.createSuccess(operation));
            } catch (SmartDriveException e) {
                Timber.w(e, "Could not perform operation %s", operation);
                EventBus.getDefault().post(e);
            } finally {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            Timber.e("handled intent is NULL");
            return;
        }

        if (intent.hasExtra("com.meltarix.portal.android.onlinestorage.KEY_RESTFS_OPERATION")) {
            // The cast fixes which overload runs at compile time, so the parcel stored under this
            // key must be an AbstractRestFSOperation.
            onOperation((AbstractRestFSOperation) intent.getParcelableExtra("com.meltarix.portal.android.onlinestorage.KEY_RESTFS_OPERATION"));
        } else if (intent.hasExtra("com.meltarix.portal.android.onlinestorage.KEY_COMPOUND_OPERATION")) {
            onOperation((CompoundOperation) intent.getParcelableExtra("com.meltarix.portal.android.onlinestorage.KEY_COMPOUND_OPERATION"));
        } else if (intent.hasExtra(KEY_STOP)) {
            stopSelf();
        }
    }

    /**
     * Stops this service.
     *
     * @param context the caller's context.
     */
    public static void stopService(@NonNull Context context) {
        Intent intent = new Intent(context, QueueWorkerService.class);
        intent.putExtra(KEY_STOP, true);
        // Asks the platform to stop this service; the intent only names the service class.
        context.stopService(intent);
    }

}
