package com.meltarix.portal.modules

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount

/**
 * The host's modules: the enabled ones in their tab order, and all of them.
 */
abstract class AbstractModulesManager {

    /**
     * The order of this list is the tab order.
     */
    val orderedEnabledModules = mutableListOf<ModulesAdapter>()

    /**
     * Account and push events go to this list, so disabled modules get them too.
     */
    val allModules = mutableListOf<ModulesAdapter>()

    /**
     * Tells every module, enabled or not, of the account chosen in the host; null for none.
     */
    fun onAccountSelected(hostAccount: HostAccount?) {
        allModules.forEach { it.onAccountSelected(hostAccount) }
    }

    /**
     * Hands a push message to every module, enabled or not; each handles what it knows.
     */
    fun passPushMessageToAllModules(intent: Intent) {
        allModules.forEach { it.handlePushMessage(intent) }
    }
}
