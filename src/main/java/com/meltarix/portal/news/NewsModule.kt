package com.meltarix.portal.news

import android.os.Bundle
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi

/**
 * The news tab: the news web app, without a drawer.
 */
class NewsModule : ModuleApi {

    /**
     * The bundle is ignored, and every call returns a new NewsFragment.
     */
    override val fragments = object : Fragments {
        override fun getMainFragment(bundle: Bundle?) = NewsFragment()
    }
}
