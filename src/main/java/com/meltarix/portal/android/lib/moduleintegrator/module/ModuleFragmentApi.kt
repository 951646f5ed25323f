package com.meltarix.portal.android.lib.moduleintegrator.module

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

/**
 * A module's main fragment, as the host shows it in the module's tab.
 */
interface ModuleFragmentApi {

    /**
     * Every member here is abstract, so an implementation must answer all of them, even callbacks
     * with nothing to do.
     */
    fun getFragment(): Fragment

    /**
     * Where the host sends the account chosen in its UI.
     */
    fun getAccountEventListener(): AccountUiEvents

    /**
     * True when the fragment took the back press; false lets the host handle it.
     */
    fun onBackPressed(): Boolean

    /**
     * True when the fragment handled [intent].
     */
    fun handleIntent(activity: Activity?, intent: Intent): Boolean

    /**
     * The toggle of the host's drawer while this fragment's tab is shown.
     */
    fun getActionBarDrawerToggle(
        activity: AppCompatActivity?,
        drawerLayout: DrawerLayout?,
        toolbar: Toolbar?,
        openDrawerContentDescRes: Int,
        closeDrawerContentDescRes: Int,
    ): ModuleActionBarDrawerToggle

    /**
     * The tab and bottom-navigation callbacks have no defaults, so every module fragment
     * implements all four.
     */
    fun onTabSelected()

    fun onTabUnselected()

    fun onBottomNavigationHidden()

    fun onBottomNavigationShown()
}
