/*
 * Builds a flat map of string keys to string values that describes one ad request, taking
 * per-request values from an AdTargeting object and device, network and app data from
 * DeviceTargetingHelper and ApplicationHelper. provideAditionTargetingMap is the only public
 * method: it creates the map, works out the postal-code and gender values, then passes the map to
 * three private helpers that each add one group of entries (device, network, personal). No key is
 * written twice, so the order of the helper calls does not change the result. The class keeps no
 * state between calls apart from its two final helper fields.
 */
package com.meltarix.portal.ads;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meltarix.portal.android.lib.string.StringUtils;

import dagger.Reusable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reusable lets the component share one instance. This works because each call builds its map from
 * scratch and writes nothing back into the object.
 */
@Reusable
public class AditionTargetingProvider {

    public static final String TARGETING_CATEGORY = "category";
    public static final String TARGETING_SECTION_KEY = "section";
    public static final String TARGETING_PLATFORM_KEY = "sys";
    public static final String TARGETING_PLATFORM_VALUE = "and";
    public static final String TARGETING_BRAND_KEY = "portal";

    public static final String TARGETING_DEVICE_CLASS = "deviceclass";
    public static final String TARGETING_OPTOUT = "optout";
    public static final String TARGETING_PERSONAL_GENDER_KEY = "pg";
    public static final String TARGETING_PERSONAL_COUNTRY_POSTAL_CODE_KEY = "pp";

    public static final String TARGETING_PERSONAL_AGE_KEY = "pa";
    public static final String TARGETING_PERSONAL_EXTERNAL_UID_KEY = "external_uid";
    public static final String TARGETING_PERSONAL_HID_KEY = "hid";
    public static final String TARGETING_PERSONAL_IS_UID_STABLE = "uids";

    public static final String TARGETING_DEVICE_ORIENTATION = "device-orientation";
    /**
     * Compared with the result of DeviceTargetingHelper.getOrientation() to choose between the two
     * orientation values written into the map.
     */
    public static final String ORIENTATION_LANDSCAPE_VALUE = "l";

    public static final String TARGETING_DEVICE_BRAND = "device-manufacturer";
    public static final String TARGETING_DEVICE_MODEL = "device-model";
    public static final String TARGETING_DEVICE_DENSITY = "density";
    public static final String TARGETING_DEVICE_API_LEVEL = "sysv";

    public static final String TARGETING_PLATFORM_OS_VALUE = "12";
    public static final String TARGETING_PLATFORM_OS_INT = "os";
    public static final String TARGETING_CLOUDAPP_AVAILABLE_KEY = "storage";

    public static final String TARGETING_APP_VERSION_CODE = "app-version";

    public static final String TARGETING_NETWORK_ROAMING = "network-roaming";
    public static final String TARGETING_NETWORK_RAT = "network-rat";
    public static final String TARGETING_NETWORK_OPERATOR = "network-carrier";
    public static final String TARGETING_NETWORK_TYPE = "network-type";

    public static final String TARGETING_DEVICE_WIDTH = "vpw";
    public static final String TARGETING_DEVICE_HEIGHT = "vph";
    public static final String TARGETING_DEVICE_CLIENT = "deviceclient";
    public static final String TARGETING_LAYOUT_CLASS = "layoutclass";
    public static final String TARGETING_DEVICE_AD_ID = "device-idfa";
    public static final String TARGETING_CATEGORY_TYPE = "categorytype";

    public static final String TARGETING_GOOGLE_SDK = "sdk_google";
    public static final String TARGETING_GOOGLE_AC = "google_ac";
    public static final String TARGETING_TEST_GROUP = "smartinbox_testgroup";

    public static final String TARGETING_CRITEO_SDK = "sdk_criteo";
    public static final String TARGETING_CRITEO_PRE_BIDDING_PRICE = "criteo_prebidding_price";
    public static final String TARGETING_CRITEO_PRE_BIDDING_AD_UNIT = "criteo_prebidding_adunit";

    public static final String TARGETING_DEVICE_CLIENT_VALUE = "app";

    public static final String TARGETING_TAG_ID = "tagid";
    public static final String TARGETING_ACCOUNT_BRAND = "account_brand";

    /**
     * Supplies display metrics, orientation, device class, network state and the app version name.
     * It is queried again on every call, so the values reflect the device at that moment.
     */
    private final DeviceTargetingHelper deviceTargetingHelper;
    /**
     * Used only by getVersionCode to turn the version name into an integer.
     */
    private final ApplicationHelper applicationHelper;

    public AditionTargetingProvider(
            DeviceTargetingHelper deviceTargetingHelper,
            ApplicationHelper applicationHelper
    ) {
        this.deviceTargetingHelper = deviceTargetingHelper;
        this.applicationHelper = applicationHelper;
    }

    /**
     * Returns a new mutable HashMap on each call. HashMap accepts null values, so a getter that
     * returns null leaves a key mapped to null rather than omitting it. Example: gender MALE,
     * opt-out 0 and hashed id "h1" give pg "m", optout "0", hid "h1", external_uid "h1" and uids
     * "1".
     */
    public Map<String, String> provideAditionTargetingMap(AdTargeting adTargeting) {

        Map<String, String> targetingMap = new HashMap<>();
        // Section and category type are copied unchanged, including null.
        targetingMap.put(TARGETING_SECTION_KEY, adTargeting.getSection());
        targetingMap.put(TARGETING_CATEGORY_TYPE, adTargeting.getCategoryType());

        // An empty postal code sends "" instead of the combined country and postal code, so a
        // country alone is never sent. Upper-casing uses the root locale, so the result is the
        // same for every device language.
        String aditionPostalCode = StringUtils.isEmpty(adTargeting.getPostalCode()) ?
                "" :
                adTargeting.getCountryAndPostalCode().toUpperCase(Locale.ROOT);

        // Worked out here because addPersonalTargeting receives it as a ready string instead of
        // reading the gender itself.
        String aditionGender = extractGender(adTargeting);

        addDeviceTargeting(adTargeting, targetingMap);
        addNetworkTargeting(targetingMap);
        addPersonalTargeting(adTargeting, targetingMap, aditionPostalCode, aditionGender);
        targetingMap.put(TARGETING_PLATFORM_KEY, TARGETING_PLATFORM_VALUE);
        // The version code is a string form of an integer, not the version name itself.
        targetingMap.put(TARGETING_APP_VERSION_CODE, getVersionCode());

        // The same literal is written on every call, independent of the account brand stored on
        // the next line.
        targetingMap.put(TARGETING_BRAND_KEY, "webde");
        targetingMap.put(TARGETING_ACCOUNT_BRAND, adTargeting.getAccountBrand());

        // Both SDK flags are encoded as "1" for true and "0" for false.
        targetingMap.put(TARGETING_GOOGLE_SDK, adTargeting.isGoogleSdkEnabled() ? "1" : "0");

        targetingMap.put(TARGETING_CRITEO_SDK, adTargeting.isCriteoSdkEnabled() ? "1" : "0");
        targetingMap.put(TARGETING_TEST_GROUP, adTargeting.getAccountTestGroup());

        return targetingMap;
    }

    /**
     * Mixes two per-request values from AdTargeting (advertising id and tag id) with values read
     * from the device.
     */
    private void addDeviceTargeting(AdTargeting adTargeting, Map<String, String> targetingMap) {
        targetingMap.put(TARGETING_DEVICE_AD_ID, adTargeting.getAdvertisingId());
        targetingMap.put(TARGETING_DEVICE_CLIENT, TARGETING_DEVICE_CLIENT_VALUE);
        // The display metrics are fetched once, so width, height and density come from the same
        // snapshot.
        DisplayMetrics displayMetrics = deviceTargetingHelper.getDisplayMetrics();
        // Display width in pixels
        targetingMap.put(TARGETING_DEVICE_WIDTH, String.valueOf(displayMetrics.widthPixels));
        // Display height in pixels
        targetingMap.put(TARGETING_DEVICE_HEIGHT, String.valueOf(displayMetrics.heightPixels));
        // Display density of the device in dpi
        targetingMap.put(TARGETING_DEVICE_DENSITY, String.valueOf(displayMetrics.densityDpi));
        // SDK version of the device
        targetingMap.put(TARGETING_DEVICE_API_LEVEL, String.valueOf(Build.VERSION.SDK_INT));

        // Remove possible line breaks from the build parameters.
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // The sanitizer is called only on a non-null value, so a null brand or model stays null in
        // the map.
        brand = brand == null ? null : HeaderStringSanitizer.removeLineBreaks(brand);
        model = model != null ? HeaderStringSanitizer.removeLineBreaks(model) : null;
        targetingMap.put(TARGETING_DEVICE_BRAND, brand);
        targetingMap.put(TARGETING_DEVICE_MODEL, model);
        // equals is called on the constant, so a null orientation does not throw and falls through
        // to "portrait"; only exactly "l" gives "landscape".
        targetingMap.put(TARGETING_DEVICE_ORIENTATION,
                ORIENTATION_LANDSCAPE_VALUE.equals(deviceTargetingHelper.getOrientation()) ?
                        "landscape" :
                        "portrait"
        );
        targetingMap.put(TARGETING_DEVICE_CLASS, deviceTargetingHelper.getDeviceClass());
        targetingMap.put(TARGETING_LAYOUT_CLASS, deviceTargetingHelper.getDeviceClass());
        // Fixed value for the os key, identical on every call.
        targetingMap.put(TARGETING_PLATFORM_OS_INT, TARGETING_PLATFORM_OS_VALUE);
        targetingMap.put(TARGETING_CATEGORY, "mail");
        targetingMap.put(TARGETING_TAG_ID, adTargeting.getTagId());
    }

    /**
     * Gender and postal code are always written, possibly as "". Age and the id entries depend on
     * the conditions below.
     */
    private void addPersonalTargeting(
            AdTargeting adTargeting,
            Map<String, String> targetingMap,
            String aditionPostalCode,
            String aditionGender
    ) {
        targetingMap.put(TARGETING_PERSONAL_GENDER_KEY, aditionGender);
        targetingMap.put(TARGETING_PERSONAL_COUNTRY_POSTAL_CODE_KEY, aditionPostalCode);
        // Without an age the pa key is left out entirely instead of being written as an empty
        // string.
        if (adTargeting.hasAge()) {
            targetingMap.put(TARGETING_PERSONAL_AGE_KEY, String.valueOf(adTargeting.getAge()));
        }
        // Written as the decimal string of the opt-out number, for example 0 becomes "0".
        targetingMap.put(TARGETING_OPTOUT, String.valueOf(adTargeting.getOptOut()));

        String hashedId = adTargeting.getHashedAccountId();

        // TextUtils.isEmpty treats null and "" alike. With opt-out 0 and a hash "h1", hid and
        // external_uid both get "h1" and uids is "1". Any other opt-out value, or a missing hash,
        // leaves hid and external_uid absent and sets uids to "0".
        if (adTargeting.getOptOut() == 0 &&
                !TextUtils.isEmpty(hashedId)) {
            targetingMap.put(TARGETING_PERSONAL_HID_KEY, hashedId);
            targetingMap.put(TARGETING_PERSONAL_EXTERNAL_UID_KEY, hashedId);
            targetingMap.put(TARGETING_PERSONAL_IS_UID_STABLE, "1");
        } else {
            targetingMap.put(TARGETING_PERSONAL_IS_UID_STABLE, "0");
        }
    }

    private void addNetworkTargeting(Map<String, String> targetingMap) {
        // A null name becomes "NONE". Otherwise the name is lower-cased with the US locale, so
        // "WIFI" becomes "wifi" whatever the device language.
        String networkType = deviceTargetingHelper.getActiveNetworkName();
        targetingMap.put(
                TARGETING_NETWORK_TYPE,
                networkType == null ? "NONE" : networkType.toLowerCase(Locale.US)
        );
        targetingMap.put(TARGETING_NETWORK_OPERATOR, deviceTargetingHelper.getSimOperatorName());
        // The roaming boolean is stored as "1" or "0".
        targetingMap.put(
                TARGETING_NETWORK_ROAMING,
                String.valueOf(deviceTargetingHelper.isRoaming() ? 1 : 0)
        );
        // Lower-cased with the root locale, so the result does not depend on the device language.
        targetingMap.put(TARGETING_NETWORK_RAT, deviceTargetingHelper.getNetworkType().toLowerCase(Locale.ROOT));
    }

    /**
     * Maps MALE to "m" and FEMALE to "w", and every other gender to "". getGender() must not
     * return null, because a switch on a null enum throws NullPointerException.
     */
    private String extractGender(AdTargeting adTargeting) {
        String aditionGender;
        switch (adTargeting.getGender()) {
            case MALE:
                aditionGender = "m";
                break;
            case FEMALE:
                aditionGender = "w";
                break;
            default:
                aditionGender = "";
                break;
        }
        return aditionGender;
    }

    /**
     * The version code is derived from the installed package's version name.
     */
    private String getVersionCode() {
        // The version name is read from DeviceTargetingHelper, ApplicationHelper converts it to an
        // int, and the int is turned back into a string for the map.
        return String.valueOf(applicationHelper.generateVersionCodeInt(deviceTargetingHelper.getAppVersionName()));
    }
}
