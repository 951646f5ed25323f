/*
 * Models the rows of a settings list: either a Setting row or a Divider.
 */
package com.meltarix.portal.android.onlinestorage.preferences

import android.view.View

sealed class SettingsItem {

    /**
     * These abstract overrides make each subclass define its own equality; Setting gets equals and
     * hashCode from being a data class.
     */
    abstract override fun equals(other: Any?): Boolean

    abstract override fun hashCode(): Int

    data class Setting @JvmOverloads constructor(
        val icon: Int,
        val title: String,
        val action: View.OnClickListener,
        val actionIcon: Int? = null,
        val actionIconAction: View.OnClickListener? = null
    ) : SettingsItem()

    class Divider : SettingsItem() {

        override fun equals(other: Any?) = other is Divider

        /**
         * All dividers are equal, so they must share one hash code.
         */
        override fun hashCode() = 0
    }
}
