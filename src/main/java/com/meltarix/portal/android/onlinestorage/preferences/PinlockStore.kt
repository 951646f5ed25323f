/*
 * Stores the PIN lock state in the app's default shared preferences: the PIN, an enabled flag, a
 * locked flag and a biometric flag. The lock counts as active only while the enabled flag is set
 * and the PIN is non-empty. Because of that, isLocked returns false after deactivateLocking even
 * if the locked flag is still true.
 */
package com.meltarix.portal.android.onlinestorage.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

class PinlockStore(context: Context) {

    private val preferences: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(context) }
    /**
     * One editor is reused for every write, and each apply saves whatever has been put on it so
     * far.
     */
    private val preferencesEditor by lazy { preferences.edit() }
    /**
     * A missing key reads as an empty string, which isLockActivated treats as having no PIN.
     */
    val pin: String
        get() = preferences.getString(PrefKeys.KEY_PINLOCK_PIN.value, "")!!

    fun isLocked(): Boolean {
        return preferences.getBoolean(PrefKeys.KEY_PINLOCK_IS_LOCKED.value, false) && isLockActivated()
    }

    fun isBiometricProtectionEnabled(): Boolean {
        return preferences.getBoolean(PrefKeys.KEY_PINLOCK_BIOMETRIC_PROTECTION.value, false)
    }

    fun setLocked() {
        preferencesEditor.putBoolean(PrefKeys.KEY_PINLOCK_IS_LOCKED.value, true).apply()
    }

    fun setUnlocked() {
        preferencesEditor.putBoolean(PrefKeys.KEY_PINLOCK_IS_LOCKED.value, false).apply()
    }

    fun isLockActivated(): Boolean {
        return preferences.getBoolean(PrefKeys.KEY_PINLOCK_PIN_ENABLED.value, false)
                && pin.isNotEmpty()
    }

    /**
     * The enabled flag and the PIN are written in one apply, so the two values change together.
     */
    fun activateLocking(newPin: String) {
        preferencesEditor
            .putBoolean(PrefKeys.KEY_PINLOCK_PIN_ENABLED.value, true)
            .putString(PrefKeys.KEY_PINLOCK_PIN.value, newPin)
            .apply()
    }

    fun deactivateLocking() {
        preferencesEditor
            .putBoolean(PrefKeys.KEY_PINLOCK_PIN_ENABLED.value, false)
            .putString(PrefKeys.KEY_PINLOCK_PIN.value, "")
            .apply()
    }

    fun clear() {
        preferencesEditor.apply {
            // Removes every key listed in PrefKeys, including username, and then saves them all
            // with one apply.
            PrefKeys.values().forEach { remove(it.value) }
            apply()
        }
    }

    private enum class PrefKeys(val value: String) {
        KEY_PINLOCK_USERNAME("username"),
        KEY_PINLOCK_PIN("pin"),
        KEY_PINLOCK_PIN_ENABLED("enablepinprotection"),
        KEY_PINLOCK_IS_LOCKED("is_locked"),
        KEY_PINLOCK_BIOMETRIC_PROTECTION("cloud_enablebiometricprotection")

    }
}
