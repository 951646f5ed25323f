package com.meltarix.portal.manager

import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable

/**
 * Keeps whether the remote config switches AppMon on. Without a config AppMon is off.
 */
@Reusable
class AppMonConfigBlock(private val preferences: Lazy<SharedPreferences>) : ConfigBlock<ConfigDocument> {

    override fun postConfigHook() {
        // Nothing to do here.
    }

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A config without an AppMon block, or with no enabled value, is stored as off. commit
        // writes before returning.
        preferences.get().edit()
            .putBoolean(SETTING_APP_MON_ENABLED, configDocument.appMon?.enabled == true)
            .commit()
    }

    /**
     * Off until a config has been persisted.
     */
    fun isAppMonEnabled(): Boolean = preferences.get().getBoolean(SETTING_APP_MON_ENABLED, false)

    private companion object {
        const val SETTING_APP_MON_ENABLED = "appmon.enabled"
    }
}
