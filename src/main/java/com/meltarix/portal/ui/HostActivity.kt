/*
 * Hosts the app's modules. onCreate builds one bottom tab per enabled module, indexed by its place
 * in orderedEnabledModules. showTab then swaps the main fragments in hostContainer, tagging each
 * with its module type's name so it is found again instead of made anew. Every tab switch rebuilds
 * the navigation drawer and its action bar toggle for the shown module. The tab index and account
 * id are the shared state: both survive recreation, and onResume resyncs the account from
 * preferences. Intents, account choices, results and back presses reach the shown fragment through
 * ModuleFragmentApi.
 */
package com.meltarix.portal.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.mail.tracking2.Tracking2Module
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.debug.BadgesModule
import com.meltarix.portal.debug.JobsModule
import com.meltarix.portal.debug.MailSyncModule
import com.meltarix.portal.debug.NewsSettingsModule
import com.meltarix.portal.debug.RegistrationModule
import com.meltarix.portal.debug.Smadi2Module as DebugSmadi2Module
import com.meltarix.portal.debug.Swipe2UpsellModule_Factory
import com.meltarix.portal.debug.Tracking2Module as DebugTracking2Module
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences
import com.meltarix.portal.model.Folder
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import com.meltarix.portal.modules.ModulesAdapter
import com.meltarix.portal.modules.hostAccountOf
import com.meltarix.portal.pcl.MailPCLActionExecutor
import com.meltarix.portal.tracking.MailTrackerHelper
import com.meltarix.portal.ui.postavise.PostAviseActivity
import de.web.mobile.android.mail.R
import io.palaima.debugdrawer.base.DebugModuleAdapter

/**
 * The launcher activity: it hosts the enabled modules' tabs (ModulesManager) under the action bar,
 * the selected tab's main fragment, and that module's navigation drawer. Without an account it
 * opens the sign-in first.
 */
class HostActivity : BaseActivity(), HostActivityApi, MailPCLActionExecutor.PCLActionExecutorCallback {

    private val component = ComponentProvider.getApplicationComponent()
    /**
     * Lazy because the activity's application is not attached yet while fields are initialized.
     */
    private val modulesManager by lazy { (application as MailApplication).getModulesManager() }
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var tabs: BottomNavigationView
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * -1 means no tab yet, so the first showTab never returns early. The value is both the menu
     * item id and the index into orderedEnabledModules.
     */
    private var selectedTab = -1
    private var selectedAccountId = AccountManager.ACCOUNT_ID_INVALID
    /**
     * Stays empty outside debuggable builds, so onStop does nothing there.
     */
    private var debugPanels = emptyList<DebugModuleAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start, never after recreation. The host still builds its UI below,
        // behind the sign-in screen.
        if (savedInstanceState == null && component.getPreferences().getAccounts().isEmpty()) {
            startActivity(Intent(this, CodeGrantActivity::class.java))
        }
        setContentView(R.layout.activity_host)
        drawerLayout = findViewById(R.id.hostDrawerLayout)
        tabs = findViewById(R.id.hostTabs)
        // Each item's id and order are the module's index; the selection listener and showTab use
        // it to find the module again.
        modulesManager.orderedEnabledModules.forEachIndexed { index, module ->
            tabs.menu.add(Menu.NONE, index, index, module.tabName).setIcon(module.tabIcon)
        }
        tabs.isVisible = isInMultiModuleMode()
        // Uses allModules, not only the modules that have a tab.
        modulesManager.allModules.forEach { it.onHostActivityCreated(this) }
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            setUpDebugDrawer()
        }
        // Restored before showTab, so the selected pixel sent there carries the saved account.
        selectedAccountId = savedInstanceState?.getLong(KEY_ACCOUNT_ID, AccountManager.ACCOUNT_ID_INVALID) ?: AccountManager.ACCOUNT_ID_INVALID
        // A fresh start shows the first tab. After recreation selectedTab is -1 in the new
        // instance, so the saved tab is shown again. Its fragment, already restored by the
        // FragmentManager, is found by tag and shown instead of being added twice.
        showTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)
        tabs.setOnItemSelectedListener { item ->
            if (item.itemId != selectedTab) {
                val module = modulesManager.orderedEnabledModules[item.itemId]
                trackTab(MailTrackerHelper.getClickPixelForTab(module.moduleType))
                showTab(item.itemId)
            }
            // Returning true lets the bottom navigation mark the item as selected.
            true
        }
        if (savedInstanceState == null) {
            // Only a fresh start handles its launch intent; recreation does not repeat the action.
            // Later intents arrive through onNewIntent.
            handleIntent(intent)
        }
    }

    /**
     * The account last used (signed in or chosen) is the one the modules show.
     */
    override fun onResume() {
        super.onResume()
        val preferences = component.getPreferences()
        // Falls back to the default account when no last-used id is stored or it names no account.
        // With no account at all, nothing is selected.
        val account = preferences.getAccount(preferences.getLastUsedAccountId(AccountManager.ACCOUNT_ID_INVALID)) ?: preferences.getDefaultAccount()
        // Skips reselecting the same account on every resume, so modules are told only of real
        // changes.
        if (account != null && account.id != selectedAccountId) {
            selectAccount(hostAccountOf(account))
        }
    }

    override fun onStop() {
        super.onStop()
        debugPanels.forEach { it.onStop() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun startActivityIntent(intent: Intent) = startActivity(intent)

    override fun startPostAviseActivity(campaign: String) =
        startActivity(Intent(this, PostAviseActivity::class.java).putExtra(PostAviseActivity.KEY_CAMPAIGN, campaign))

    /**
     * An in-app message's (PCL) link runs its action, with the message's id when the intent
     * carries one. An intent naming an account and folder (from a notification or a widget) opens
     * them in the mail tab; the drawer shows the folder it asks for, or under One Inbox the
     * General category in place of the inbox.
     */
    private fun handleIntent(intent: Intent) {
        val link = intent.data
        // A PCL link returns early: its action runs and any mail extras are ignored.
        if (link?.host == "pcl") {
            MailPCLActionExecutor(applicationContext).execute(link, intent.getStringExtra(KEY_PCL_ID), true, this)
            return
        }
        // The mail tab is the first enabled module that has an intent resolver. The intent is
        // ignored when no module has one (-1) or when it names no account.
        val mailTab = modulesManager.orderedEnabledModules.indexOfFirst { it.getIntentResolver() != null }
        if (mailTab < 0 || !intent.hasExtra(KEY_MAIL_ACCOUNT_ID)) {
            return
        }
        val accountId = intent.getLongExtra(KEY_MAIL_ACCOUNT_ID, AccountManager.ACCOUNT_ID_INVALID)
        // extras cannot be null here because hasExtra was true. A missing folder becomes
        // Folder.Invalid.
        val folder = intent.extras!!.getParcelableOrDefault(KEY_MAIL_FOLDER, Folder.Invalid)
        val navigationDrawerManager = component.getNavigationDrawerManager()
        navigationDrawerManager.arrangeOpeningAppFromOutside(
            navigationDrawerManager.mapToGeneralFolderIfOneInbox(accountId, folder),
            accountId,
            true,
        )
        // Checking the item by hand does not run the selection listener, so showTab is called
        // directly.
        tabs.menu.findItem(mailTab).isChecked = true
        showTab(mailTab)
        selectedAccountId = accountId
        // Also stored as last used, so the next onResume finds this same account and selects
        // nothing else.
        component.getPreferences().setLastUsedAccountId(accountId)
        (getCurrentMainFragment() as? ModuleFragmentApi)?.handleIntent(this, intent)
    }

    /**
     * Tells every module, and the shown tab's fragment, of the account chosen.
     */
    fun selectAccount(hostAccount: HostAccount) {
        // A uuid that names no stored account counts as the unified account.
        selectedAccountId = component.getPreferences().getAccount(hostAccount.uuid)?.id ?: AccountManager.UNIFIED_ACCOUNT_ID
        // Every module is told, but of the fragments only the shown tab's one is told directly.
        modulesManager.onAccountSelected(hostAccount)
        (getCurrentMainFragment() as? ModuleFragmentApi)?.getAccountEventListener()?.onAccountSelected(hostAccount)
        closeDrawer()
    }

    private fun showTab(index: Int) {
        if (index == selectedTab) {
            return
        }
        (getCurrentMainFragment() as? ModuleFragmentApi)?.onTabUnselected()
        selectedTab = index
        val module = modulesManager.orderedEnabledModules[index]
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments in the container are hidden, not removed, so each tab keeps its fragment when
        // the user leaves it.
        supportFragmentManager.fragments.filter { it.id == R.id.hostContainer }.forEach { transaction.hide(it) }
        val mainFragment = supportFragmentManager.findFragmentByTag(module.moduleType.name)
        if (mainFragment == null) {
            // On the first visit the module makes its fragment, which is tagged for later lookups.
            // If the module returns null, the container stays empty.
            module.getMainFragment(null)?.let { transaction.add(R.id.hostContainer, it, module.moduleType.name) }
        } else {
            transaction.show(mainFragment)
        }
        // commitNow makes the new fragment findable at once by getCurrentMainFragment, for the
        // drawer setup and onTabSelected below.
        transaction.commitNow()
        setUpDrawer(module)
        trackTab(MailTrackerHelper.getSelectedPixelForTab(module.moduleType))
        (getCurrentMainFragment() as? ModuleFragmentApi)?.onTabSelected()
    }

    /**
     * The module's drawer, with its toggle in the action bar; a module without one has none.
     */
    private fun setUpDrawer(module: ModulesAdapter) {
        // The previous tab's toggle is removed first, so only the shown module's toggle listens to
        // the drawer.
        drawerToggle?.let { drawerLayout.removeDrawerListener(it) }
        drawerToggle = null
        val drawerTag = module.getNavigationDrawerFragmentTag()
        // A fragment already holding the module's tag is reused before asking the module for a new
        // one.
        val drawerFragment = supportFragmentManager.findFragmentByTag(drawerTag) ?: module.getNavigationDrawerFragment(null)
        if (drawerFragment == null) {
            // This module has no drawer: the previous module's drawer fragment is removed, and the
            // drawer is locked closed.
            supportFragmentManager.findFragmentById(R.id.hostDrawer)?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
            enableDrawer(false)
            return
        }
        if (!drawerFragment.isAdded) {
            // replace swaps out whatever drawer fragment the previous module left in hostDrawer.
            supportFragmentManager.beginTransaction().replace(R.id.hostDrawer, drawerFragment, drawerTag).commitNow()
        }
        // The toggle comes from the main fragment. A fragment that is not a ModuleFragmentApi, or
        // that returns no toggle, leaves the drawer without one and hides the home button.
        drawerToggle = (getCurrentMainFragment() as? ModuleFragmentApi)
            ?.getActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            ?.also {
                drawerLayout.addDrawerListener(it)
                // syncState matches the icon to whether the drawer is open right now.
                it.syncState()
            }
        supportActionBar?.setDisplayHomeAsUpEnabled(drawerToggle != null)
    }

    /**
     * In a debuggable build the debug panels (debug drawer modules) open from the end edge. The
     * drawer library's own view needs the support library that came before AndroidX, so the host's
     * DrawerLayout holds them.
     */
    private fun setUpDebugDrawer() {
        val panels = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val tracking2 = DebugTracking2Module(
            Tracking2Module.tracking2Component.provideCollector(), component.getPreferences(), { component.getTracking2DataStoreManager() },
        )
        val smadi2 = DebugSmadi2Module(component.getPreferences(), { component.getSmadi2DataStoreManager() }, { component.getMailCommunicatorProvider() })
        // The order of this list is the order the panels stack in the drawer, and the order they
        // are opened, closed and stopped in.
        debugPanels = listOf(
            component.getAdvertisementModule(), tracking2, smadi2,
            Swipe2UpsellModule_Factory.create { Swipe2UpsellDebugPreferences(this) }.get(), RegistrationModule(this),
            MailSyncModule(this), BadgesModule(AttentionMessageSharedPreferences(this)), NewsSettingsModule(this),
            JobsModule(this, RxCommandExecutor(), component.getCocosCommandProvider()),
        )
        debugPanels.forEach { panels.addView(it.onCreateView(layoutInflater, panels)) }
        tracking2.createListenerForShowingEvents(this)
        // This listener hears every drawer, so it checks the view id to react only to the debug
        // drawer and not to the navigation drawer.
        drawerLayout.addDrawerListener(
            object : DrawerLayout.SimpleDrawerListener() {
                override fun onDrawerOpened(drawerView: View) {
                    if (drawerView.id == R.id.hostDebugDrawer) debugPanels.forEach { it.onOpened() }
                }

                override fun onDrawerClosed(drawerView: View) {
                    if (drawerView.id == R.id.hostDebugDrawer) debugPanels.forEach { it.onClosed() }
                }
            },
        )
        // Placed at the end edge, apart from the START navigation drawer that isDrawerOpened and
        // closeDrawer use.
        drawerLayout.addView(
            ScrollView(this).apply {
                id = R.id.hostDebugDrawer
                setBackgroundColor(Color.WHITE)
                addView(panels)
            },
            DrawerLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.host_debug_drawer_width), MATCH_PARENT, GravityCompat.END),
        )
    }

    private fun trackTab(section: TrackerSection) {
        // The pixel goes to whatever account id is selected at the time of the call.
        TrackingModule.getTrackingComponent().tracker
            .callTracker(selectedAccountId, section, MailTrackerHelper.clickSelectionPixelLabel(false))
    }

    /**
     * The toggle handles the home button first, to open or close the drawer. Otherwise the usual
     * menu handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle?.onOptionsItemSelected(item) == true || super.onOptionsItemSelected(item)

    @Deprecated("The host still takes the back press itself, for the modules' fragments.")
    override fun onBackPressed() {
        // An open navigation drawer is closed first. If the drawer is not open, the main fragment
        // may take the press by returning true, and only when it does not does the activity handle
        // it.
        when {
            isDrawerOpened() -> closeDrawer()
            (getCurrentMainFragment() as? ModuleFragmentApi)?.onBackPressed() == true -> Unit
            else -> @Suppress("DEPRECATION") super.onBackPressed()
        }
    }

    @Deprecated("Results still reach the modules' fragments through the host.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Only the shown tab's main fragment gets the result.
        @Suppress("DEPRECATION")
        getCurrentMainFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate under the same keys.
        outState.putInt(KEY_TAB, selectedTab)
        outState.putLong(KEY_ACCOUNT_ID, selectedAccountId)
    }

    /**
     * Null when selectedTab is out of range, as -1 is before the first tab, or when that module's
     * fragment was never added.
     */
    override fun getCurrentMainFragment(): Fragment? =
        modulesManager.orderedEnabledModules.getOrNull(selectedTab)
            ?.let { supportFragmentManager.findFragmentByTag(it.moduleType.name) }

    /**
     * Only the START navigation drawer counts; the debug drawer at END does not.
     */
    override fun isDrawerOpened(): Boolean = drawerLayout.isDrawerOpen(GravityCompat.START)

    override fun enableDrawer(enable: Boolean) {
        // Locked closed also stops the drawer from being swiped open.
        drawerLayout.setDrawerLockMode(if (enable) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    /**
     * More than one tab: the bottom navigation shows.
     */
    fun isInMultiModuleMode(): Boolean = modulesManager.orderedEnabledModules.size > 1

    companion object {
        const val KEY_TAB = "HostActivity.Tab"
        const val KEY_ACCOUNT_ID = "HostActivity.AccountId"
        /**
         * The extras handleIntent reads to open the mail tab on a given account and folder.
         */
        const val KEY_MAIL_ACCOUNT_ID = "MailListFragment.AccountId"
        const val KEY_MAIL_FOLDER = "MailListFragment.Folder"
        /**
         * The extra holding the PCL message id, which is passed on to the action executor.
         */
        const val KEY_PCL_ID = "info.layer.pcl.id"
    }
}
