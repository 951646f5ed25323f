/*
 * Stores whether CalDAV is enabled from a configuration document and reads it back, defaulting to
 * false.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable

@Reusable
@SuppressLint("ApplySharedPref")
class CalDavConfigBlock(val preferences: Lazy<SharedPreferences>) :
    ConfigBlock<ConfigDocument> {
    override fun postConfigHook() {
        // Nothing to do here.
    }

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // A missing calDav section stores false; apply updates the in-memory preferences at once,
        // so isCalDavEnabled sees the value immediately while the disk write may finish later.
        preferences.get().edit()
            .putBoolean(SETTING_CAL_DAV_ENABLED, configDocument.calDav?.enabled == true)
            .apply()
    }

    fun isCalDavEnabled(): Boolean {
        return preferences.get().getBoolean(SETTING_CAL_DAV_ENABLED, false)
    }

    companion object {
        private const val SETTING_CAL_DAV_ENABLED = "caldav.enabled"
    }
}
