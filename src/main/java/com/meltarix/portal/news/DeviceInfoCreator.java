/*
 * Builds a JSON string that describes the device, app and user: API level, app version, network
 * name, screen size, platform, hardware names, orientation, paid or free level, the hashed IDs of
 * the stored accounts and the advertising ID. The constructor gathers its collaborators once. Each
 * call to getDeviceInfosForNewsTab reads current values from them and serializes a new object.
 */
package com.meltarix.portal.news;

import android.os.Build;
import android.util.DisplayMetrics;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.ads.DeviceTargetingHelper;
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Creates device infos for the news tab.
 */
@SuppressWarnings("PMD.SingularField")
public class DeviceInfoCreator {
    /**
     * Key names of the output object; PLATFORM_INFO and DEVICE_INFO use the short keys d and hw.
     */
    private static final String APILEVEL_INFO = "apilevel";
    private static final String APPVERS_INFO = "appvers";
    private static final String PLATFORM_INFO = "d";
    private static final String NET_INFO = "net";
    private static final String SCREENSIZEWIDTH_INFO = "screensizewidth";
    private static final String SCREENSIZEHEIGHT_INFO = "screensizeheight";
    private static final String DEVICE_INFO = "hw";
    private static final String ORIENTATION_INFO = "orientation";
    private static final String USERLEVEL_INFO = "userlevel";
    private static final String HASHED_ACCOUNT_IDS = "hids";
    private static final String DEVICE_AD_ID = "device-idfa";

    private static final String PLATFORM_VALUE = "android";
    private static final String USER_LEVEL_INFO_PAY = "pay";
    private static final String USER_LEVEL_INFO_FREE = "free";

    /**
     * Taken from the application resources at construction; width and height are read from this
     * object on each call.
     */
    private final DisplayMetrics metrics;
    private final DeviceTargetingHelper deviceTargetingHelper;
    private final ApplicationComponent applicationComponent;
    private final MailApplication mailApplication;

    public DeviceInfoCreator(
            MailApplication mailApplication,
            final ConnectivityManagerWrapper connectivityManagerWrapper) {
        this.metrics = mailApplication.getResources().getDisplayMetrics();
        // Created here from the application and the connectivity wrapper; it supplies the network
        // name and the orientation.
        this.deviceTargetingHelper = new DeviceTargetingHelper(mailApplication, connectivityManagerWrapper);
        this.applicationComponent = ComponentProvider.getApplicationComponent();
        this.mailApplication = mailApplication;
    }

    public String getDeviceInfosForNewsTab() {
        JSONObject deviceInfos = new JSONObject();
        // Read before the try, so the user level reflects the pay state at the start of this call.
        boolean isPaidCustomer = applicationComponent.getPayMailManager().isAdFreeCustomer();

        try {
            deviceInfos.put(APILEVEL_INFO, Build.VERSION.SDK_INT);
            deviceInfos.put(APPVERS_INFO, "7.51.2");
            deviceInfos.put(NET_INFO, deviceTargetingHelper.getActiveNetworkName());
            // Screen sizes are sent as strings, so a width of 1080 pixels becomes "1080", while
            // the API level stays a number.
            deviceInfos.put(SCREENSIZEWIDTH_INFO, String.valueOf(metrics.widthPixels));
            deviceInfos.put(SCREENSIZEHEIGHT_INFO, String.valueOf(metrics.heightPixels));
            deviceInfos.put(PLATFORM_INFO, PLATFORM_VALUE);
            // Joins three build fields with single spaces: DEVICE a, MODEL b and PRODUCT c give "a
            // b c".
            deviceInfos.put(DEVICE_INFO, Build.DEVICE + " " + Build.MODEL + " " + Build.PRODUCT);
            deviceInfos.put(ORIENTATION_INFO, deviceTargetingHelper.getOrientation());
            deviceInfos.put(USERLEVEL_INFO, (isPaidCustomer) ? USER_LEVEL_INFO_PAY : USER_LEVEL_INFO_FREE);
            // Always an array, and an empty one when no accounts are stored.
            deviceInfos.put(HASHED_ACCOUNT_IDS, new JSONArray(getHashedAccountIds()));
            // In org.json, putting a null value removes the key, so the output has no device-idfa
            // entry when no advertising ID is returned.
            deviceInfos.put(DEVICE_AD_ID, mailApplication.getAdvertisingId());

        } catch (JSONException e) {
            // On failure the keys put before the error remain, so the returned string may hold
            // only some of the fields.
            Timber.e(e, "Error creating device info json");
        }

        Timber.v("Generated device infos: %s", deviceInfos.toString());

        return deviceInfos.toString();
    }

    /**
     * Holds one entry per account, in the order the preferences return them; duplicates are kept
     * as they come.
     */
    private List<String> getHashedAccountIds() {
        List<String> hashedAccountIds = new ArrayList<>();

        Account[] accounts = applicationComponent.getPreferences().getAccounts();
        for (Account account : accounts) {
            hashedAccountIds.add(account.getHashedAccountId());
        }

        return hashedAccountIds;
    }
}
