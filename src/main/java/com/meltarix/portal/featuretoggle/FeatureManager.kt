package com.meltarix.portal.featuretoggle

import com.meltarix.portal.account.Account

/**
 * Answers whether a feature is on: a feature is enabled when its override or its config says so.
 */
class FeatureManager(private val features: Map<FeatureEnum, Feature>) {

    fun isFeatureEnabled(feature: FeatureEnum): Boolean =
        features.getValue(feature).let { it.isEnabledByOverride() || it.isEnabledByConfig() }

    /**
     * Enabled, and available for [account].
     */
    fun isFeatureActivatedForAccount(account: Account, feature: FeatureEnum): Boolean =
        isFeatureEnabled(feature) && features.getValue(feature).isAvailableForAccount(account)
}
