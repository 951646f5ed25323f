package com.meltarix.portal.featuretoggle

import com.meltarix.portal.account.Account

/**
 * A switchable feature: on by its remote config or by a local override.
 */
interface Feature {
    fun isEnabledByConfig(): Boolean

    fun isEnabledByOverride(): Boolean

    /**
     * Whether an enabled feature applies to this account.
     */
    fun isAvailableForAccount(account: Account): Boolean
}
