/*
 * Stores the login wizard settings from the config document in SharedPreferences and reads them
 * back with built-in defaults. The property setters are empty, so assignments are dropped and
 * values change only through persistConfiguration. A stored debug override flag makes
 * persistConfiguration skip all updates, keeping whatever is already saved. If the document has no
 * login wizard section, the four keys are removed so the getters fall back to their defaults.
 * Writes are committed synchronously, so they are on disk when persistConfiguration returns.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences

import androidx.core.content.edit

import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument

import dagger.Lazy

import java.util.concurrent.TimeUnit

import timber.log.Timber

class LoginWizardConfigBlock(
    val prefs: Lazy<SharedPreferences>
) : ConfigBlock<ConfigDocument> {

    /**
     * Nothing in this class writes this key; it reads false unless something else has stored it,
     * and the empty setter ignores assignment.
     */
    var isDebugOverrideEnabled: Boolean
        get() = prefs.get().getBoolean(LOGIN_WIZARD_DEBUG_OVERRIDE_ENABLED,
            DEFAULT_DEBUG_OVERRIDE_ENABLED
        )
        set(debugOverrideEnabled: Boolean) {}

    var isReminderEnabled: Boolean
        get() = prefs.get().getBoolean(
            LOGIN_WIZARD_REMINDER_ENABLED,
            DEFAULT_REMINDER_ENABLED)
        set(reminderEnabled: Boolean) {}

    /**
     * Without a stored value this returns the 3-day default, 3 × 24 × 3600 × 1000 = 259,200,000
     * ms.
     */
    var wizardShownTimeout: Long
        get() = prefs.get().getLong(
            LOGIN_WIZARD_SHOWN_TIMEOUT,
            DEFAULT_WIZARD_SHOWN_TIMEOUT
        )
        set(timeoutWizard: Long) {}

    var reminderShownTimeout: Long
        get() = prefs.get().getLong(
            LOGIN_WIZARD_REMINDER_SHOWN_TIMEOUT,
            DEFAULT_REMINDER_TIMEOUT
        )
        set(timeoutReminder: Long) {}

    /**
     * Falls back to 2 when config has never supplied a count or the key was cleared.
     */
    var wizardMaxShowCount: Int
        get() = prefs.get().getInt(
            LOGIN_WIZARD_MAX_SHOW_COUNT,
            DEFAULT_WIZARD_MAX_SHOW_COUNT
        )
        set(showCount: Int) {}

    /**
     * The override check comes first, so with override on neither the write nor the clearing
     * branch runs, even when the section is missing.
     */
    override fun persistConfiguration(configDocument: ConfigDocument) {
        val loginWizardConfig = configDocument.loginWizard
        if (!isDebugOverrideEnabled) {
            if (loginWizardConfig != null) {
                Timber.d("Got modules configuration: %s", loginWizardConfig.toString())
                // commit = true makes the KTX edit call commit instead of apply, blocking the
                // caller until the write finishes.
                prefs.get().edit(commit = true) {
                    putBoolean(
                        LOGIN_WIZARD_REMINDER_ENABLED,
                        loginWizardConfig.reminderEnabled
                    )
                    putLong(
                        LOGIN_WIZARD_SHOWN_TIMEOUT,
                        loginWizardConfig.wizardShownTimeout
                    )
                    putLong(
                        LOGIN_WIZARD_REMINDER_SHOWN_TIMEOUT,
                        loginWizardConfig.reminderTimeout
                    )
                    putInt(
                        LOGIN_WIZARD_MAX_SHOW_COUNT,
                        loginWizardConfig.wizardMaxShowCount
                    )
                }
            } else {
                Timber.d("No login wizard config block, clearing prefs")
                // Removing the keys rather than writing defaults lets the getters' defaults apply,
                // so changing a DEFAULT constant takes effect here too.
                prefs.get().edit(commit = true) {
                    remove(
                        LOGIN_WIZARD_REMINDER_ENABLED
                    )
                    remove(
                        LOGIN_WIZARD_SHOWN_TIMEOUT
                    )
                    remove(
                        LOGIN_WIZARD_REMINDER_SHOWN_TIMEOUT
                    )
                    remove(
                        LOGIN_WIZARD_MAX_SHOW_COUNT
                    )
                }
            }
        } else {
            Timber.d("LoginWizardConfig debug override enabled, not updating from CoCos")
        }
    }

    override fun postConfigHook() {
        // no-op
    }

    companion object {
        private const val LOGIN_WIZARD_REMINDER_ENABLED = "loginwizard.reminder_enabled"
        private const val LOGIN_WIZARD_DEBUG_OVERRIDE_ENABLED = "loginwizard.debug_override_enabled"
        private const val LOGIN_WIZARD_SHOWN_TIMEOUT = "loginwizard.wizard_shown_timeout"
        private const val LOGIN_WIZARD_REMINDER_SHOWN_TIMEOUT = "loginwizard.reminder_shown_timeout"
        private const val LOGIN_WIZARD_MAX_SHOW_COUNT = "loginwizard.wizard_max_show_count"

        /**
         * Defaults used by the getters whenever a key is absent, either never written or removed
         * above.
         */
        private const val DEFAULT_DEBUG_OVERRIDE_ENABLED = false
        internal val DEFAULT_REMINDER_ENABLED = false
        internal val DEFAULT_WIZARD_SHOWN_TIMEOUT =
            TimeUnit.MILLISECONDS.convert( 3, TimeUnit.DAYS) // 3 DAYS in ms

        internal val DEFAULT_REMINDER_TIMEOUT=
            TimeUnit.MILLISECONDS.convert( 3, TimeUnit.DAYS) // 3 DAYS in ms
        /**
         * Public const, unlike the other defaults, so it can be read outside the class.
         */
        const val DEFAULT_WIZARD_MAX_SHOW_COUNT = 2
    }
}
