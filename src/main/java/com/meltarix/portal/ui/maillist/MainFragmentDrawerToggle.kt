/*
 * Wraps the module's action-bar drawer toggle for the mail tab. It passes the activity, drawer,
 * toolbar and description strings through to it, and it remembers the account set on it.
 */
package com.meltarix.portal.ui.maillist

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.featuretoggle.FeatureManager

/**
 * The drawer toggle of the mail tab, for the account the tab shows.
 */
class MainFragmentDrawerToggle(
    activity: AppCompatActivity?,
    drawerLayout: DrawerLayout?,
    toolbar: Toolbar?,
    openDrawerContentDescRes: Int,
    closeDrawerContentDescRes: Int,
    tracker: MailModuleTracker,
    featureManager: FeatureManager,
) : ModuleActionBarDrawerToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes) {

    /**
     * Holds ACCOUNT_ID_INVALID until setAccountId is first called.
     */
    private var accountId: Long = AccountManager.ACCOUNT_ID_INVALID

    /**
     * Overwrites the stored account without any check, so any id is kept, the invalid one
     * included.
     */
    fun setAccountId(accountId: Long) {
        this.accountId = accountId
    }
}
