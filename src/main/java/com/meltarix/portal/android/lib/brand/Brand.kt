package com.meltarix.portal.android.lib.brand

/**
 * The app brands, numbered as [BrandHelper.detectBrand] returns them.
 */
object Brand {
    const val BRAND_DE_GMX = 0
    const val BRAND_DE_WEBDE = 1
    const val BRAND_INT_MAILCOM = 2
    const val BRAND_INT_EUE = 3
    /**
     * -1 is also HostAccount's default brand. getAppBrandName reports it, like any unlisted
     * number, as "unknown".
     */
    const val BRAND_UNKNOWN = -1

    /**
     * The brand's name as monitoring and tracking report it.
     */
    @JvmStatic
    fun getAppBrandName(brand: Int): String = when (brand) {
        BRAND_DE_GMX -> "gmx"
        BRAND_DE_WEBDE -> "webde"
        BRAND_INT_MAILCOM -> "mailcom"
        BRAND_INT_EUE -> "eue"
        else -> "unknown"
    }
}
