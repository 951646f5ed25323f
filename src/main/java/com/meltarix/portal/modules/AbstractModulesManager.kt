package com.meltarix.portal.modules

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * The host's modules: the enabled ones in their tab order, and all of them.
 */
abstract class AbstractModulesManager {

    val orderedEnabledModules = mutableListOf<ModulesAdapter>()

    val allModules = mutableListOf<ModulesAdapter>()

    /**
     * Tells every module, enabled or not, of the account chosen in the host; null for none.
     */
    fun onAccountSelected(hostAccount: HostAccount?) {
        allModules.forEach { it.onAccountSelected(hostAccount) }
    }
}
