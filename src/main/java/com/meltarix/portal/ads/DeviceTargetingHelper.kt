package com.meltarix.portal.ads

import android.content.Context
import android.content.res.Configuration
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper

/**
 * The device facts ad requests and news are targeted by: display, orientation, device class,
 * network and the installed app's version.
 */
class DeviceTargetingHelper(
    private val mailApplication: MailApplication,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
) {
    fun getDisplayMetrics(): DisplayMetrics = mailApplication.resources.displayMetrics

    /**
     * "l" in landscape, "p" otherwise.
     */
    fun getOrientation(): String =
        if (mailApplication.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "l" else "p"

    /**
     * The smallest width does not change on rotation, so a device keeps its class in both
     * orientations.
     */
    fun getDeviceClass(): String = if (mailApplication.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"

    /**
     * The connected network's kind (such as "WIFI" or "MOBILE"), null without a connection.
     */
    fun getActiveNetworkName(): String? = connectivityManagerWrapper.getActiveNetworkInfo()?.typeName

    /**
     * Empty when the SIM operator name is unknown or null.
     */
    fun getSimOperatorName(): String =
        (mailApplication.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperatorName.orEmpty()

    /**
     * False when there is no active network.
     */
    fun isRoaming(): Boolean = connectivityManagerWrapper.getActiveNetworkInfo()?.isRoaming == true

    /**
     * The mobile radio technology (such as "LTE"); "unknown" without one.
     */
    fun getNetworkType(): String = connectivityManagerWrapper.getActiveNetworkInfo()?.subtypeName?.ifEmpty { null } ?: "unknown"

    /**
     * Empty when the package declares no version name.
     */
    fun getAppVersionName(): String =
        mailApplication.packageManager.getPackageInfo(mailApplication.packageName, 0).versionName.orEmpty()
}
