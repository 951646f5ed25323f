/*
 * Provides the app monitoring client by collecting brand, app version and device data into a map
 * of config parameters. It pairs that map with a base URL from resources and fixed pipeline names
 * and app id, then builds an AppMon on the injected OkHttpClient. It also adds the
 * AppMonConfigBlock to the multibound set of ConfigBlock<ConfigDocument>, so whatever consumes
 * that set receives it along with the other blocks.
 */
package com.meltarix.portal.injection.modules

import android.content.Context
import android.os.Build
import com.meltarix.portal.android.lib.appmon.AppMon
import com.meltarix.portal.android.lib.appmon.AppMonConfiguration
import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.lib.brand.BrandHelper
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.manager.AppMonConfigBlock
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoSet
import de.web.mobile.android.mail.R
import okhttp3.OkHttpClient
import java.net.URI

@Module
internal class AppMonModule {

    @Provides
    fun provideAppMon(
        context: Context,
        okHttpClient: OkHttpClient,
    ): AppMon {

        // The brand is detected from the package name, then mapped to its app brand name.
        val appBrand = Brand.getAppBrandName(BrandHelper.detectBrand(context.packageName))
        val manufacturer = Build.MANUFACTURER
        val device = Build.DEVICE
        val sdkVersion = Build.VERSION.SDK_INT
        val devVersion = Build.VERSION.RELEASE

        // Keys are the CONFIG_PARAM_* constants at the end of the file, so SDK_INT 34, for
        // example, is sent as "androidsdk" with the value "34".
        val configParams = buildMap {
            put(CONFIG_PARAM_APP_BRAND, appBrand)
            // The app version and the debug flag are literals, not read from the package or build,
            // so they stay as written whatever build runs this.
            put(CONFIG_PARAM_APP_VERSION, "7.51.2")
            put(CONFIG_PARAM_DEVICE, device)
            put(CONFIG_PARAM_DEVICE_MANUFACTURER, manufacturer)
            put(CONFIG_PARAM_SDK_VERSION, sdkVersion.toString())
            put(CONFIG_PARAM_DEV_VERSION, devVersion)
            put(CONFIG_PARAM_DEBUG, "false")
            put(CONFIG_PARAM_APP_MAIL, CONFIG_PARAM_APP_MAIL_DEFAULT)
        }

        // URI.create throws IllegalArgumentException if the appmon_base_url string resource is not
        // a valid URI.
        val appMonConfiguration = AppMonConfiguration(
            /* appMonBaseUrl */ URI.create(context.getString(R.string.appmon_base_url)),
            /* eventPipeline */ APP_MON_EVENT_PIPELINE,
            /* errorPipeline */ APP_MON_ERROR_PIPELINE,
            /* perfPipeline */ APP_MON_PERF_PIPELINE,
            /* appId */ APP_MON_APP_ID,
            /* configParams */ configParams,
        )

        return AppMon.Builder().build(
            context = context,
            appMonConfiguration = appMonConfiguration,
            okHttpClient = okHttpClient,
        )
    }

    @Provides
    @IntoSet
    fun provideAppMonConfigBlock(appMonConfigBlock: AppMonConfigBlock): ConfigBlock<ConfigDocument> = appMonConfigBlock
}

private const val APP_MON_EVENT_PIPELINE = "app-events"
private const val APP_MON_ERROR_PIPELINE = "app-errors"
private const val APP_MON_PERF_PIPELINE = "app-performance"
private const val APP_MON_APP_ID = "appmon-mail"

private const val CONFIG_PARAM_APP_BRAND = "appbrand"
private const val CONFIG_PARAM_APP_VERSION = "appversion"
private const val CONFIG_PARAM_DEVICE = "device"
private const val CONFIG_PARAM_DEVICE_MANUFACTURER = "devicemanufacturer"
private const val CONFIG_PARAM_SDK_VERSION = "androidsdk"
private const val CONFIG_PARAM_DEV_VERSION = "androidversion"
private const val CONFIG_PARAM_DEBUG = "debug"
private const val CONFIG_PARAM_APP_MAIL = "app"
private const val CONFIG_PARAM_APP_MAIL_DEFAULT = "mail"
