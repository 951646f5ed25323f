/*
 * Builds one AdvertisementHelper per account uuid, all sharing one config block; without a
 * matching account the helper targets with an empty hashed id, unknown brand and opt-out.
 */
package com.meltarix.portal.helper

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.manager.AdvertisementConfigBlock

class AdvertisementHelperProvider(
    private val preferences: Preferences,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
) {
    fun provideAdvertisementHelper(accountUuid: String) =
        AdvertisementHelper(preferences.getAccount(accountUuid), advertisementConfigBlock)
}
