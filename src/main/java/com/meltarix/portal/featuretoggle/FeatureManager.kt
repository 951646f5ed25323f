package com.meltarix.portal.featuretoggle

/**
 * Answers whether a feature is on: a feature is enabled when its override or its config says so.
 */
class FeatureManager(private val features: Map<FeatureEnum, Feature>) {

    fun isFeatureEnabled(feature: FeatureEnum): Boolean =
        features.getValue(feature).let { it.isEnabledByOverride() || it.isEnabledByConfig() }
}
