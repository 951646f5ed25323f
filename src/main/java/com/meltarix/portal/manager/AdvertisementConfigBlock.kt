/*
 * Copies the advertisement section of a downloaded configuration document into shared preferences
 * and serves each value back through typed getters with fixed defaults. persistConfiguration puts
 * every key into one editor and commits it once, so the getters see the new values together. While
 * none of these keys are stored, each getter returns its own default. Two getters also read a
 * separate debug preferences file, which can force on-demand ad fetching or override the inbox ad
 * expiry.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.minutes
import timber.log.Timber

/**
 * Fallback inbox ad lifetime of 900000 ms, used by getIBAExpiryDate when the server sends no
 * expiry.
 */
private val IBA_EXPIRES_AT = 15.minutes.inWholeMilliseconds

@SuppressLint("ApplySharedPref")
@Reusable
class AdvertisementConfigBlock(
    val preferences: Lazy<SharedPreferences>,
    val context: Context
) : ConfigBlock<ConfigDocument> {
    /**
     * Separate preferences file read only by fetchAdsOnEnteringSmartCategory and getIBAExpiryDate;
     * nothing in this class writes it, and its switches read as false while unset.
     */
    private val debugPreferences = context.getSharedPreferences("debug.advertisement", Context.MODE_PRIVATE)

    override fun postConfigHook() {
        // Nothing to do when cocos config is updated
    }

    override fun persistConfiguration(configDocument: ConfigDocument) {
        val ads = configDocument.advertisement
        // A document without an advertisement section writes nothing, so the values from the last
        // persisted section stay in effect.
        if (ads != null) {
            val editor = preferences.get().edit()
            Timber.d("Got advertisement configuration: %s", ads)
            // The banner flag is stored as a float, 1.0 or 0.0, because getMessageListProbability
            // reads this key as a probability.
            editor.putFloat(
                SETTING_BANNER_MESSAGELIST_ENABLED,
                if (ads.banner.messageListEnabled) 1.0f else 0.0f
            )
            editor.putBoolean(SETTING_NMA_ENABLED, ads.inboxAd.enabled)
            editor.putBoolean(GOOGLE_INBOX_AD_ENABLED, ads.inboxAd.googleInboxAdEnabled)
            // The comma list is split without trimming: "a,b" gives {"a","b"}, "a, b" keeps the
            // leading space in " b", and an empty string gives a set holding one empty string.
            editor.putStringSet(ENABLED_INBOX_AD_CATEGORIES, ads.inboxAd.enabledSmartCategories.split(",").toSet())

            // A missing Criteo block stores false for both Criteo flags rather than keeping the
            // previous values.
            editor.putBoolean(CRITEO_INBOX_AD_ENABLED, ads.inboxAd.criteoInboxAdJson?.criteoInboxAdEnabled ?: false)
            editor.putBoolean(CRITEO_PRE_BID_ENABLED, ads.inboxAd.criteoInboxAdJson?.criteoPreBidEnabled ?: false)

            editor.putBoolean(
                SETTING_IBA_DELETE_WHEN_RESPONSE_IS_EMPTY_LIST,
                ads.inboxAd.deleteWhenResponseIsEmptyList
            )
            editor.putLong(SETTING_IBA_DELETE_TIMEOUT, ads.inboxAd.deleteTimeout)
            editor.putLong(SETTING_NMA_REFRESH_TIMEOUT_MS, ads.inboxAd.refreshTimeout)
            editor.putLong(SETTING_INBOX_AD_INSERT_TIMEOUT_MS, ads.inboxAd.mailListInsertTimeout)
            editor.putBoolean(SETTING_MESSAGELIST_INTERSTITIAL_ENABLED, ads.interstitial.enabled)
            editor.putString(SETTING_INTERSTITIAL_SOURCE, ads.interstitial.source)
            editor.putInt(SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY, ads.interstitial.frequency)
            editor.putInt(
                SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY_PERIOD,
                ads.interstitial.frequencyPeriod
            )

            // Same placeholder as the getter's default, so a missing Criteo block and a never
            // persisted key read back identically.
            val publisherId = ads.inboxAd.criteoInboxAdJson?.criteoPublisherId ?: "YOUR_CRITEO_PUBLISHER_ID"
            editor.putString(CRITEO_INBOX_AD_PUBLISHER_ID, publisherId)

            editor.putInt(IBA_MAX_NUMBER_OF_MULTI_TRACKING_URLS, ads.inboxAd.maxNumberOfMultiTrackingUrls)
            editor.putBoolean(
                SETTING_FETCH_ADS_ON_ENTERING_SMART_CATEGORY,
                ads.inboxAd.fetchAdsOnEnteringSmartCategory
            )
            // commit writes synchronously, so all values are on disk and visible to the getters
            // when this method returns.
            editor.commit()
        }
    }

    /**
     * Reading a key stored with another type throws ClassCastException; it is caught, logged and
     * answered with 0.0f instead of propagating.
     */
    private fun getFloat(key: String, defValue: Float): Float {
        return try {
            preferences.get().getFloat(key, defValue)
        } catch (ex: ClassCastException) {
            Timber.e(ex, "ClassCastException when getting float value from preferences")
            0.0f
        }
    }

    /**
     * 1.0 when the configuration enabled the message list banner, 0.0 when it disabled it or
     * nothing is stored.
     */
    fun getMessageListProbability(): Float {
        return getFloat(SETTING_BANNER_MESSAGELIST_ENABLED, 0.0f)
    }

    fun isInboxAdEnabled(): Boolean {
        return preferences.get().getBoolean(SETTING_NMA_ENABLED, false)
    }

    fun isGoogleInboxAdEnabled(): Boolean {
        return preferences.get().getBoolean(GOOGLE_INBOX_AD_ENABLED, false)
    }

    fun isCriteoInboxAdEnabled(): Boolean {
        return preferences.get().getBoolean(CRITEO_INBOX_AD_ENABLED, false)
    }

    fun isCriteoPreBidEnabled(): Boolean {
        return preferences.get().getBoolean(CRITEO_PRE_BID_ENABLED, false)
    }

    /**
     * Empty set until a configuration has been persisted; persistConfiguration turns the server's
     * comma list into this set.
     */
    fun getEnabledSmartCategoriesForInboxAds(): Set<String>? {
        return preferences.get().getStringSet(ENABLED_INBOX_AD_CATEGORIES, emptySet())
    }

    /**
     * The debug drawer's switch, or else the configuration's.
     */
    fun fetchAdsOnEnteringSmartCategory(): Boolean {
        // Either switch set to true is enough, so the debug switch can turn fetching on but never
        // turn off a configured true.
        return debugPreferences.getBoolean("iba_on_demand", false) ||
            preferences.get().getBoolean(SETTING_FETCH_ADS_ON_ENTERING_SMART_CATEGORY, false)
    }

    fun getCriteoInboxAdPublisherId(): String? {
        return preferences.get().getString(CRITEO_INBOX_AD_PUBLISHER_ID, "YOUR_CRITEO_PUBLISHER_ID")
    }

    /**
     * Defaults to 24 hours, 86400000 ms, when no configuration has stored a delete timeout.
     */
    fun getOldInboxAdDeleteTimeout(): Long {
        return preferences.get().getLong(SETTING_IBA_DELETE_TIMEOUT, TimeUnit.HOURS.toMillis(24))
    }

    fun canDeleteInboxAdIfResponseIsEmptyList(): Boolean {
        // Defaults to true, so deletion on an empty response is allowed until a configuration says
        // otherwise.
        return preferences.get().getBoolean(SETTING_IBA_DELETE_WHEN_RESPONSE_IS_EMPTY_LIST, true)
    }

    /**
     * The default of 86400000 ms is 24 hours; the stored value is the server's refreshTimeout.
     */
    fun getInboxAdTimeout(): Long {
        return preferences.get().getLong(
            SETTING_NMA_REFRESH_TIMEOUT_MS,
            DEFAULT_INBOX_AD_REFRESH_TIMEOUT
        )
    }

    /**
     * The default of 900000 ms is 15 minutes; the stored value is the server's
     * mailListInsertTimeout.
     */
    fun getInboxAdListInsertTimeout(): Long {
        return preferences.get().getLong(
            SETTING_INBOX_AD_INSERT_TIMEOUT_MS,
            DEFAULT_INBOX_AD_LIST_INSERT_TIMEOUT
        )
    }

    /**
     * With the debug drawer's expiry set, the expiry is currentTime plus its milliseconds. Otherwise
     * an expiry given by the server wins, else currentTime plus 15 minutes, so currentTime 1000 gives
     * 901000.
     */
    fun getIBAExpiryDate(ibaExpiresAt: Long?, currentTime: Long): Long {
        if (debugPreferences.getBoolean("is_set_iba_expiry_date_enabled", false)) {
            // An unset debug offset reads as 0, so the expiry then equals currentTime.
            return currentTime + debugPreferences.getLong("iba_debug_expire_at", 0L)
        }
        return ibaExpiresAt ?: (currentTime + IBA_EXPIRES_AT)
    }

    fun getMaxNumberOfMultiTrackingUrls(): Int {
        // Defaults to 10 until a configuration stores its own limit.
        return preferences.get().getInt(IBA_MAX_NUMBER_OF_MULTI_TRACKING_URLS, 10)
    }

    /**
     * Preference keys shared by persistConfiguration and the getters; renaming one leaves values
     * already stored under the old key unread.
     */
    companion object {
        const val SETTING_BANNER_MESSAGELIST_ENABLED = "banner.messagelist.enabled"
        const val SETTING_NMA_ENABLED = "nma.messagelist.enabled"
        const val GOOGLE_INBOX_AD_ENABLED = "iba.google.enabled"
        const val ENABLED_INBOX_AD_CATEGORIES = "iba.categories.enabled"
        const val CRITEO_INBOX_AD_ENABLED = "iba.criteo.enabled"
        const val CRITEO_PRE_BID_ENABLED = "iba.criteo.prebid.enabled"
        const val SETTING_IBA_DELETE_TIMEOUT = "iba.deleteTimeout.ms"
        const val SETTING_IBA_DELETE_WHEN_RESPONSE_IS_EMPTY_LIST = "iba.deleteWhenResponseIsEmptyList.enabled"
        const val SETTING_NMA_REFRESH_TIMEOUT_MS = "nma.messagelist.refresh.timeout.ms"
        const val SETTING_MESSAGELIST_INTERSTITIAL_ENABLED = "adition.interstitial.messagelist.enabled"
        const val SETTING_INTERSTITIAL_SOURCE = "interstitial.source"
        const val SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY =
            "adition.interstitial.messagelist.frequency"
        const val SETTING_MESSAGELIST_INTERSTITIAL_FREQUENCY_PERIOD =
            "adition.interstitial.messagelist.frequency.period"
        const val INTERSTITIAL_DEFAULT_FREQUENCY = 2
        const val INTERSTITIAL_DEFAULT_FREQUENCY_PERIOD = 168
        const val SETTING_INBOX_AD_INSERT_TIMEOUT_MS = "iba.messagelist.insert.timeout.ms"
        const val CRITEO_INBOX_AD_PUBLISHER_ID = "iba.criteo.publisher.id"
        const val IBA_MAX_NUMBER_OF_MULTI_TRACKING_URLS = "iba.maxNumberOfMultiTrackingUrls"
        const val SETTING_FETCH_ADS_ON_ENTERING_SMART_CATEGORY =
            "fetch_ads_on_entering_smart_category"
    }
}

private const val DEFAULT_INBOX_AD_REFRESH_TIMEOUT = 86400000L
private const val DEBUG_INBOX_AD_REFRESH_TIMEOUT = 600000L
private const val DEFAULT_INBOX_AD_LIST_INSERT_TIMEOUT = 900000L
private const val DEBUG_INBOX_AD_LIST_INSERT_TIMEOUT = 120000L
