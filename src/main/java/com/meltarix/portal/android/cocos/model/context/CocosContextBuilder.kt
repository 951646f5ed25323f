/*
 * Collects a config context step by step, and any subset of setters may be called before build.
 * Each setter returns the builder for chaining.
 */
package com.meltarix.portal.android.cocos.model.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand

/**
 * Collects a [CocosContext]; a value set again replaces the earlier one.
 */
class CocosContextBuilder {
    /**
     * The defaults (empty text, false, 0, UNKNOWN) go into the context for any value that was
     * never set.
     */
    private var appName = ""
    private var debug = false
    private var deviceType = ""
    private var appBrand = AppBrand.UNKNOWN
    private var language = ""
    private var country = ""
    private var manufacturer = ""
    private var model = ""
    private var osVersion = 0
    private var versionName = ""
    private var versionCode = 0
    /**
     * A key put twice keeps the later value.
     */
    private val generalProperties = mutableMapOf<String, Any>()

    fun setAppName(appName: String) = apply { this.appName = appName }

    fun setDebug(debug: Boolean) = apply { this.debug = debug }

    fun setDeviceType(deviceType: String) = apply { this.deviceType = deviceType }

    fun setAppBrand(appBrand: AppBrand) = apply { this.appBrand = appBrand }

    fun setLanguage(language: String) = apply { this.language = language }

    fun setCountry(country: String) = apply { this.country = country }

    fun setManufacturer(manufacturer: String) = apply { this.manufacturer = manufacturer }

    fun setModel(model: String) = apply { this.model = model }

    fun setOsVersion(osVersion: Int) = apply { this.osVersion = osVersion }

    fun setVersionName(versionName: String) = apply { this.versionName = versionName }

    fun setVersionCode(versionCode: Int) = apply { this.versionCode = versionCode }

    /**
     * Only Float values can be added, though the map and the context accept Any.
     */
    fun putGeneralProperty(key: String, value: Float) = apply { generalProperties[key] = value }

    /**
     * The properties are copied, so later puts do not change a context already built.
     */
    fun build() = CocosContext(
        appName, debug, deviceType, appBrand, language, country, manufacturer, model, osVersion,
        versionName, versionCode, generalProperties.toMap(),
    )
}
