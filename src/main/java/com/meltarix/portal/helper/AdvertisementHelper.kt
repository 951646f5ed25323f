package com.meltarix.portal.helper

import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdTargeting
import com.meltarix.portal.android.lib.brand.Brand
import com.meltarix.portal.manager.AdvertisementConfigBlock

/**
 * Targets an account's ad requests.
 */
class AdvertisementHelper(
    private val account: Account?,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
) {
    /**
     * Without an ad consent string the account counts as opted out of personal targeting.
     */
    fun getAdTargeting(section: String, categoryType: String, tagId: String) = AdTargeting(
        section,
        categoryType,
        tagId,
        account?.hashedAccountId.orEmpty(),
        Brand.getAppBrandName(account?.brand ?: Brand.BRAND_UNKNOWN),
        if (account?.tcString.isNullOrEmpty()) 1 else 0,
        advertisementConfigBlock.isGoogleInboxAdEnabled(),
        advertisementConfigBlock.isCriteoInboxAdEnabled(),
    )
}
