package com.meltarix.portal.android.lib.moduleintegrator.host

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * The host as a module sees it.
 */
interface HostApi {

    /**
     * The account's current access token for the module's web services, null when it has none.
     */
    fun getAccessToken(hostAccount: HostAccount): String? = null
}
