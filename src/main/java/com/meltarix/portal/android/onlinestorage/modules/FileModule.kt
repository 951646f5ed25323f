/*
 * Plugs the cloud storage into a module host. The host asks the module for its main screen and
 * reports which account was picked. The module passes that choice to the application component's
 * account manager, which holds the selection.
 */
package com.meltarix.portal.android.onlinestorage.modules

import android.os.Bundle
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceListFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

/**
 * The files tab (cloud storage), inside the mail app's host unless [isStandaloneApp]: the selected
 * account's folders and files.
 */
class FileModule(isStandaloneApp: Boolean) : ModuleApi {

    override val fragments = object : Fragments {
        // Every call builds a fresh list fragment.
        override fun getMainFragment(bundle: Bundle?) = ResourceListFragment()
    }

    override val accountEventsHandler = object : AccountEvents {
        override fun onAccountSelected(hostAccount: HostAccount?) {
            // The host account is passed on unchanged, null included.
            ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectAccount(hostAccount)
        }
    }
}
