package com.meltarix.portal.android.lib.moduleintegrator.module

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * The account chosen in the host's UI; null for none.
 */
interface AccountUiEvents {
    /**
     * There is no default here, unlike AccountEvents' own callbacks. Every implementation must
     * handle a null account.
     */
    fun onAccountSelected(hostAccount: HostAccount?)
}
