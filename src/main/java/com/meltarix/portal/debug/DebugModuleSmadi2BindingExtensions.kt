package com.meltarix.portal.debug

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.databinding.DebugModuleSmadi2Binding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Shows the stored SMADI2 switches, the dummy request and the debug-ads switch only usable with
 * SMADI2 on, and hands the switches' changes to the panel.
 */
internal suspend fun DebugModuleSmadi2Binding.applyBindingState(module: Smadi2Module) {
    val dataStore = ComponentProvider.getApplicationComponent().getSmadi2DataStoreManager()
    // Only the current stored values are read; later changes to the store do not update the
    // switches.
    val isEnabled = dataStore.debugDrawerIsSmadi2EnabledFlow.first()
    val isDebugAditionEnabled = dataStore.debugDrawerIsDebugAditionEnabledFlow.first()
    // View changes must run on the main thread.
    withContext(Dispatchers.Main) {
        debugSmadi2EnabledSwitch.isChecked = isEnabled
        debugSmadi2DebugAditionEnabledSwitch.isChecked = isDebugAditionEnabled
        // Both depend on SMADI2 being on.
        smadi2SendDummyRequest.isEnabled = isEnabled
        debugSmadi2DebugAditionEnabledSwitch.isEnabled = isEnabled
        // Listeners are set after the initial isChecked, so restoring the stored state does not
        // report a toggle to the module.
        debugSmadi2EnabledSwitch.setOnCheckedChangeListener { _, isChecked -> module.onSmadi2Toggled(isChecked) }
        debugSmadi2DebugAditionEnabledSwitch.setOnCheckedChangeListener { _, isChecked -> module.onDebugAditionToggled(isChecked) }
    }
}
