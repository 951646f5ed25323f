package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.manager.AdvertisementConfigBlock

/**
 * The smart-inbox categories the remote config lets show inbox ads.
 */
class SmartCategoriesForInboxAdProvider(private val advertisementConfigBlock: AdvertisementConfigBlock) {
    /**
     * A missing config value gives an empty collection, so no category shows ads.
     */
    fun getSmartCategoriesAllowedToDisplayAds(): Collection<String> =
        advertisementConfigBlock.getEnabledSmartCategoriesForInboxAds().orEmpty()
}
