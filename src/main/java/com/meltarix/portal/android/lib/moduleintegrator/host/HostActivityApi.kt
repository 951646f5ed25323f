package com.meltarix.portal.android.lib.moduleintegrator.host

import androidx.fragment.app.Fragment

/**
 * The host activity as a module's fragments see it: its tabs and its navigation drawer.
 */
interface HostActivityApi {

    /**
     * The main fragment of the selected tab; null before a tab is shown.
     */
    fun getCurrentMainFragment(): Fragment?

    fun isDrawerOpened(): Boolean

    /**
     * Switches the host's navigation drawer on or off. isDrawerOpened reports whether it is open.
     */
    fun enableDrawer(enable: Boolean)
}
