/*
 * Maps a package name to the brand enum through BrandHelper, falling back to UNKNOWN.
 */
package com.meltarix.portal.authentication.login

import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.android.lib.brand.BrandHelper

/**
 * The app's brand as the sign-in service knows it.
 */
enum class AppBrand(val brand: Int) {
    GMX(Brand.BRAND_DE_GMX),
    WEBDE(Brand.BRAND_DE_WEBDE),
    MAILCOM(Brand.BRAND_INT_MAILCOM),
    EUE(Brand.BRAND_INT_EUE),
    UNKNOWN(Brand.BRAND_UNKNOWN);

    /**
     * Computed on each read from the brand constant.
     */
    val brandName: String get() = Brand.getAppBrandName(brand)

    companion object {
        @JvmStatic
        fun of(packageName: String): AppBrand {
            val brand = BrandHelper.detectBrand(packageName)
            // The first entry with the detected constant wins; a brand not listed here gives
            // UNKNOWN.
            return values().firstOrNull { it.brand == brand } ?: UNKNOWN
        }
    }
}
