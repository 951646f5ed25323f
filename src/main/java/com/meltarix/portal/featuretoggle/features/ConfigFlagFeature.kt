package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.Feature

/**
 * A feature that follows one remote-config flag, for every account.
 */
class ConfigFlagFeature(private val flag: () -> Boolean) : Feature {
    /**
     * The flag is read on every call, so a config change applies without rebuilding the feature.
     */
    override fun isEnabledByConfig(): Boolean = flag()

    override fun isEnabledByOverride(): Boolean = false

    override fun isAvailableForAccount(account: Account): Boolean = flag()
}
