package com.meltarix.portal.android.lib.moduleintegrator.module

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The fragments a module shows in the host: its tab's main fragment and its navigation drawer, if
 * it has one.
 */
interface Fragments {

    /**
     * Null by default, so a module without a drawer need not override this or its tag.
     */
    fun getNavigationDrawerFragment(bundle: Bundle?): Fragment? = null

    fun getNavigationDrawerFragmentTag(): String = ""

    fun getMainFragment(bundle: Bundle?): Fragment?
}
