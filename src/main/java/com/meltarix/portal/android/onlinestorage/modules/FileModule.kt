package com.meltarix.portal.android.onlinestorage.modules

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi

/**
 * The files tab (cloud storage), inside the mail app's host unless [isStandaloneApp]. Its file
 * browser comes with the online storage; until then the tab is empty.
 */
class FileModule(isStandaloneApp: Boolean) : ModuleApi {

    override val fragments = object : Fragments {
        override fun getMainFragment(bundle: Bundle?) = Fragment()
    }
}
