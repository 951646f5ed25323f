/*
 * Gives FeatureManager its answers for AppMon: the override is always false, so isFeatureEnabled
 * reduces to the config block's flag, read fresh on each call.
 */
package com.meltarix.portal.featuretoggle

import com.meltarix.portal.account.Account
import com.meltarix.portal.manager.AppMonConfigBlock

/**
 * AppMon follows its config flag, for every account.
 */
class AppMonFeature(private val configBlock: AppMonConfigBlock) : Feature {
    override fun isEnabledByConfig(): Boolean = configBlock.isAppMonEnabled()

    override fun isEnabledByOverride(): Boolean = false

    override fun isAvailableForAccount(account: Account): Boolean = configBlock.isAppMonEnabled()
}
