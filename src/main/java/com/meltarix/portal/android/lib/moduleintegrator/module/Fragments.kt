package com.meltarix.portal.android.lib.moduleintegrator.module

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The fragments a module shows in the host: its tab's main fragment and its navigation drawer.
 */
interface Fragments {

    fun getNavigationDrawerFragment(bundle: Bundle?): Fragment?

    fun getNavigationDrawerFragmentTag(): String

    fun getMainFragment(bundle: Bundle?): Fragment?
}
