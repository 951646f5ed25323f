package com.meltarix.portal.modules

import android.os.Bundle
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.ui.main.MainFragment

/**
 * The mail tab: MainFragment with the navigation drawer. An account chosen in the host becomes
 * the drawer's; none is the unified inbox.
 */
class MailModule : ModuleApi {

    override val fragments = object : Fragments {
        // A new drawer fragment on each call; the bundle is not used.
        override fun getNavigationDrawerFragment(bundle: Bundle?) = NavigationDrawerFragment()

        override fun getNavigationDrawerFragmentTag() = NavigationDrawerFragment.TAG

        /**
         * Without [bundle] the tab starts with no account ("MailListFragment.*" arguments) until
         * the host chooses one.
         */
        override fun getMainFragment(bundle: Bundle?) = MainFragment.newInstance(
            bundle ?: Bundle().apply {
                // These are the keys MailIntentResolver looks for. ACCOUNT_ID_INVALID and
                // Folder.Invalid together mean that no account has been chosen yet.
                putLong("MailListFragment.AccountId", AccountManager.ACCOUNT_ID_INVALID)
                putParcelable("MailListFragment.Folder", Folder.Invalid)
            },
        )
    }

    override val accountEventsHandler = object : AccountEvents {
        override fun onAccountSelected(hostAccount: HostAccount?) {
            // A null account selects the unified inbox through its fixed uuid.
            ComponentProvider.getApplicationComponent().getNavigationDrawerManager()
                .setSelectedAccountByUuid(hostAccount?.uuid ?: UNIFIED_ACCOUNT_UUID)
        }
    }

    override val intentResolver = MailIntentResolver()

    private companion object {
        // Stands for the unified inbox where an account uuid is expected.
        const val UNIFIED_ACCOUNT_UUID = "com.meltarix.portal.ui.database.MailProvider.unified_account"
    }
}
