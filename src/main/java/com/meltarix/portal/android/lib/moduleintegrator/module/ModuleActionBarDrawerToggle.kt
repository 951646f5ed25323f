package com.meltarix.portal.android.lib.moduleintegrator.module

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The drawer toggle a module hands to the host for its tab.
 */
open class ModuleActionBarDrawerToggle(
    activity: Activity?,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar?,
    openDrawerContentDescRes: Int,
    closeDrawerContentDescRes: Int,
) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes)
