package com.meltarix.portal.featuretoggle

import com.meltarix.portal.account.Account
import com.meltarix.portal.injection.ComponentProvider

/**
 * Answers whether a feature is on: a feature is enabled when its override or its config says so.
 */
class FeatureManager(private val features: Map<FeatureEnum, Feature>) {

    /**
     * getValue throws NoSuchElementException for a feature missing from the map. The override is
     * asked first, the config only when it is off.
     */
    fun isFeatureEnabled(feature: FeatureEnum): Boolean =
        features.getValue(feature).let { it.isEnabledByOverride() || it.isEnabledByConfig() }

    /**
     * Enabled, and available for [account].
     */
    fun isFeatureActivatedForAccount(account: Account, feature: FeatureEnum): Boolean =
        isFeatureEnabled(feature) && features.getValue(feature).isAvailableForAccount(account)

    /**
     * The same for the account of [accountId]; false when there is no such account, as for the
     * unified inbox (-100).
     */
    fun isFeatureActivatedForAccount(accountId: Long, feature: FeatureEnum): Boolean =
        ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId)
            ?.let { isFeatureActivatedForAccount(it, feature) } == true
}
