package com.meltarix.portal.android.lib.brand

/**
 * Tells the app's brand from its package name.
 */
object BrandHelper {

    @JvmStatic
    fun detectBrand(packageName: String): Int =
        if (packageName.startsWith("de.web.")) Brand.BRAND_DE_WEBDE else Brand.BRAND_UNKNOWN
}
