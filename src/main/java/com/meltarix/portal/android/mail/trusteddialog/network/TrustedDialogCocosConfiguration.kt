/*
 * Supplies a Cocos client with its endpoint URL, its bundle id and a context describing the device
 * and the app. Each getCocosContext call refills the single injected CocosContextBuilder with
 * constants, the default locale, Build fields, package version data and the bucket, then builds a
 * context from it. The builder is shared and changed in place, so values from earlier calls stay
 * on it unless they are set again here.
 */
package com.meltarix.portal.android.mail.trusteddialog.network

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.android.cocos.model.context.CocosContext
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.lib.brand.BrandHelper
import java.util.Locale
import java.util.MissingResourceException
import timber.log.Timber

class TrustedDialogCocosConfiguration(
    private val endpointUrl: String,
    private val bundleId: String,
    private val deviceClass: String,
    private val packageInfo: PackageInfo?,
    private val bucket: Float,
    private val contextBuilder: CocosContextBuilder
) : CocosConfiguration {

    override fun getCocosContext(): CocosContext {
        return getPreFilledBuilder().build()
    }

    override fun getCocosEndpointUrl(): String {
        return endpointUrl
    }

    override fun getCocosBundleId(): String {
        return bundleId
    }

    /**
     * Changes and returns the injected builder itself, not a new one.
     */
    private fun getPreFilledBuilder(): CocosContextBuilder {
        contextBuilder.run {
            setAppName(APP_NAME)
            setDebug(IS_DEBUG)
            setDeviceType(deviceClass)
            // Default brand, replaced below only when packageInfo is not null.
            setAppBrand(AppBrand.UNKNOWN)

            setLanguage(Locale.getDefault().language)

            // Empty string when the default locale has no three-letter country code.
            setCountry(getISO3166Alpha3CountryCode())

            setManufacturer(Build.MANUFACTURER)
            setModel(Build.MODEL)
            setOsVersion(Build.VERSION.SDK_INT)

            setVersionName(packageInfo?.versionName.orEmpty())
            setVersionCode(provideVersionCode())

            putGeneralProperty(BUCKET_CONTEXT_KEY, bucket)

            // Runs last so that the detected brand overrides the UNKNOWN set above.
            packageInfo?.let {
                setAppBrand(getAppBrand(BrandHelper.detectBrand(it.packageName)))
            }
        }

        return contextBuilder
    }

    private fun getISO3166Alpha3CountryCode(): String {
        return try {
            Locale.getDefault().isO3Country
        } catch (e: MissingResourceException) {
            ""
        }
    }

    /**
     * Maps the integer from BrandHelper.detectBrand: 0 to 3 select their matching AppBrand, and
     * any other value, such as 4 or -1, gives UNKNOWN.
     */
    private fun getAppBrand(brand: Int): AppBrand {
        return when (brand) {
            BRAND_DE_GMX -> AppBrand.GMX
            BRAND_INT_MAILCOM -> AppBrand.MAILCOM
            BRAND_DE_WEBDE -> AppBrand.WEBDE
            BRAND_INT_EUE -> AppBrand.EUE
            else -> AppBrand.UNKNOWN
        }
    }

    /**
     * Gives 0 when packageInfo is null.
     */
    private fun provideVersionCode(): Int {
        return try {
            packageInfo?.versionCode ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "didn't find the package")
            0
        }
    }

    companion object {
        private const val IS_DEBUG: Boolean = false
        private const val APP_NAME = "mail"
        /**
         * Key under which the float bucket is stored as a general context property.
         */
        private const val BUCKET_CONTEXT_KEY = "bucket"
        private const val BRAND_DE_GMX = 0
        private const val BRAND_DE_WEBDE = 1
        private const val BRAND_INT_MAILCOM = 2
        private const val BRAND_INT_EUE = 3
    }
}
