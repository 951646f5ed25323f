/*
 * Allows upselling only when the account brand is one of three listed codes and BrandHelper
 * reports that the app brand matches it.
 */
package com.meltarix.portal.android.onlinestorage.account

import com.meltarix.portal.android.lib.brand.BrandHelper

class ModuleAccountCapabilities(
    private val accountBrand: Int,
    private val appBrand: Int
) {
    private val upsellableBrands: Set<Int> = setOf(5, 1, 2)

    fun upsellEnabled(): Boolean =
        upsellableBrands.contains(accountBrand) && BrandHelper.isAppBrandMatchingBrand(accountBrand, appBrand)
}
