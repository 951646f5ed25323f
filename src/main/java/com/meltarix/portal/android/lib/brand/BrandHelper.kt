package com.meltarix.portal.android.lib.brand

/**
 * Tells the app's brand from its package name.
 */
object BrandHelper {

    /**
     * Only a package starting with "de.web." is recognised. Every other name yields BRAND_UNKNOWN.
     */
    @JvmStatic
    fun detectBrand(packageName: String): Int =
        if (packageName.startsWith("de.web.")) Brand.BRAND_DE_WEBDE else Brand.BRAND_UNKNOWN

    /**
     * An account's brand matches the app's when they are the same brand.
     */
    @JvmStatic
    fun isAppBrandMatchingBrand(accountBrand: Int, appBrand: Int): Boolean = accountBrand == appBrand
}
