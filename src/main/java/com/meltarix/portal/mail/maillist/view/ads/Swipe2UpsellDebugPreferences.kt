/*
 * Stores three debug-drawer overrides in the private preferences file debug.swipe2upsell. The
 * getters read the file on every access, and apply() updates the in-memory values at once, so a
 * set value reads back immediately. The three values are independent: turning the switch off keeps
 * the stored variant and count.
 */
package com.meltarix.portal.mail.maillist.view.ads

import android.content.Context

/**
 * The swipe-to-upsell overrides set in the debug drawer: on or off, the variant and the number of
 * swipes.
 */
class Swipe2UpsellDebugPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("debug.swipe2upsell", Context.MODE_PRIVATE)

    val isSwipe2UpsellEnabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)

    val variant: String
        get() = preferences.getString(KEY_VARIANT, "").orEmpty()

    val numberOfSwipes: Int
        get() = preferences.getInt(KEY_NUMBER_OF_SWIPES, 0)

    fun setSwipe2UpsellDebugOverride(isEnabled: Boolean) = preferences.edit().putBoolean(KEY_ENABLED, isEnabled).apply()

    fun setVariant(variant: String) = preferences.edit().putString(KEY_VARIANT, variant).apply()

    fun setNumberOfSwipes(numberOfSwipes: Int) = preferences.edit().putInt(KEY_NUMBER_OF_SWIPES, numberOfSwipes).apply()

    private companion object {
        const val KEY_ENABLED = "swipe2upsell_enabled"
        const val KEY_VARIANT = "swipe2upsell_variant"
        const val KEY_NUMBER_OF_SWIPES = "swipe2upsell_number_of_swipes"
    }
}
