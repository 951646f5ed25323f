/*
 * Gates traffic control on a single config flag, with the override fixed off.
 */
package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.Feature
import com.meltarix.portal.manager.FeaturesConfigBlock

class TrafficControlFeature(
    private val configBlock: FeaturesConfigBlock,
) : Feature {
    override fun isEnabledByConfig(): Boolean = configBlock.isTrafficControlEnabled

    override fun isEnabledByOverride(): Boolean = false

    /**
     * Availability does not depend on the account; it returns the same flag as isEnabledByConfig.
     */
    override fun isAvailableForAccount(account: Account): Boolean =
        configBlock.isTrafficControlEnabled
}
