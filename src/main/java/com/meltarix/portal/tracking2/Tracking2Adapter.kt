/*
 * Answers the Tracking2 module's questions about the app. Most settings go to
 * Tracking2ConfigurationProvider together with a flag saying whether the build is debuggable.
 * Per-account values come from the stored account for the given uid, and fixed values come from
 * string resources and the package. The last send time is read and written through the same
 * provider. A network communicator is built on each request from the shared OkHttpClient and the
 * base URL resource.
 */
package com.meltarix.portal.tracking2

import android.content.Context
import android.content.pm.ApplicationInfo
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter
import com.meltarix.portal.android.mail.tracking2.Tracking2NetworkCommunicator
import com.meltarix.portal.android.mail.tracking2.model.ClientInfoData
import com.meltarix.portal.android.mail.tracking2.model.Tracking2Brand
import com.meltarix.portal.featuretoggle.features.Tracking2ConfigurationProvider
import com.meltarix.portal.manager.PayMailManager
import de.web.mobile.android.mail.R
import okhttp3.OkHttpClient

/**
 * The app's side of Tracking2: its settings (remote configuration, and the debug drawer's in a
 * debuggable build), the accounts' data, and the endpoint of the base URL setting.
 */
class Tracking2Adapter(
    private val context: Context,
    private val preferences: Preferences,
    private val configurationProvider: Tracking2ConfigurationProvider,
    private val payMailManager: PayMailManager,
    private val okHttpClient: OkHttpClient,
) : Tracking2ModuleAdapter {

    /**
     * Computed on each access from the app's debuggable flag, then passed to every configuration
     * getter that takes it.
     */
    private val isDebug get() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * An unknown uid throws AccountUnavailableException instead of giving null. So getClientInfo,
     * getHashedAccountId and getTcString all throw for an account that is gone.
     */
    private fun account(accountUid: String) = preferences.getAccount(accountUid) ?: throw AccountUnavailableException()

    override suspend fun isTracking2Enabled() = configurationProvider.isTracking2Enabled(isDebug)

    override suspend fun getBatchSize() = configurationProvider.getBatchSize(isDebug)

    override fun getUaId(): String = context.getString(R.string.tracking2_ua_id)

    override fun getApplicationId(): String = context.packageName

    /**
     * The brand is detected from the package name. Only one detected brand maps to a named
     * Tracking2Brand; any other package name gives UNKNOWN.
     */
    override fun getAppBrand() =
        if (BrandHelper.detectBrand(context.packageName) == Brand.BRAND_DE_WEBDE) Tracking2Brand.WEBDE else Tracking2Brand.UNKNOWN

    /**
     * The version name becomes empty when the package info has none. The country code comes from
     * the account, so an unknown uid throws here.
     */
    override fun getClientInfo(accountUid: String) = ClientInfoData(
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
        account(accountUid).countryCodeIso,
    )

    /**
     * The uid is not used: the ad-free check asks PayMailManager with no account.
     */
    override suspend fun isPayMailer(accountUid: String) = payMailManager.isAdFreeCustomer()

    override suspend fun getSendInterval() = configurationProvider.getSendInterval(isDebug)

    override suspend fun getVisitInterval() = configurationProvider.getVisitInterval(isDebug)

    override suspend fun getMaxEventsCountToStore() = configurationProvider.getMaxEventCountToStore(isDebug)

    override suspend fun getExpireThreshold() = configurationProvider.getExpireThreshold(isDebug)

    /**
     * Unlike the other settings, the saved send time takes no debug flag.
     */
    override suspend fun getLastTrackingTime() = configurationProvider.getLastSendTrackingTime()

    override suspend fun saveLastTrackingTime(currentTimeMillis: Long) = configurationProvider.setLastSendTrackingTime(currentTimeMillis)

    override suspend fun getHashedAccountId(accountUid: String): String = account(accountUid).hashedAccountId

    override fun getTracking2BaseUrl(): String = context.getString(R.string.tracking2_base_url)

    /**
     * A new communicator on every call. Each one shares the single OkHttpClient and points at the
     * resource base URL, whatever the uid.
     */
    override fun getTracking2Communicator(accountUid: String) = Tracking2NetworkCommunicator(okHttpClient, getTracking2BaseUrl())

    /**
     * Null when the stored account holds no TC string; an unknown uid throws.
     */
    override suspend fun getTcString(accountUid: String): String? = account(accountUid).tcString
}
