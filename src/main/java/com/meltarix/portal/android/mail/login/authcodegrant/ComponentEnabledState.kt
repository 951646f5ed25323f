/*
 * Gives typed names to the two PackageManager component enabled-state constants, keeping the raw
 * int in value.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import android.content.pm.PackageManager

@Suppress("MagicNumber")
enum class ComponentEnabledState(val value: Int) {
    ON(PackageManager.COMPONENT_ENABLED_STATE_ENABLED),
    OFF(PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
}
