package com.meltarix.portal.android.lib.moduleintegrator.module

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * The host's account changes, as a module hears of them.
 */
interface AccountEvents : AccountUiEvents {

    /**
     * Each callback defaults to doing nothing, so a module overrides only those it needs.
     */
    fun onAccountDeleted(hostAccount: HostAccount) {}

    fun onAccountAdded(hostAccount: HostAccount) {}

    fun onTokenRefreshed(hostAccount: HostAccount) {}
}
