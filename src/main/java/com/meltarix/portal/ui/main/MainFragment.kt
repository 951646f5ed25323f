/*
 * Hosts one child fragment container that shows either a mail list or the orders shopping list,
 * and switches between them when its view model reports account or folder changes, when a mail
 * intent arrives, on back presses and on activity results. Navigation runs through
 * navigateToMailListFragment and switchToOrdersFragment, which replace or update the child and
 * then keep the activity's navigation drawer and the drawer toggle in step with the new account
 * and folder. The current account and folder are not stored here; they are read from whichever
 * child fragment is active. Shopping list filters are kept in a field, saved to and restored from
 * the instance state, and handed to each new ShoppingListFragment. Injection in onCreate must come
 * before setupViewModel, and onAttach must set hostActivityApi before onResume, onTabSelected or
 * onDestroy run.
 */
package com.meltarix.portal.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.model.Folder
import com.meltarix.portal.modules.MailIntentResolver
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFilterStateHolder
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.ui.maildetails.getResultFromActivityResult
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import com.meltarix.portal.ui.maillist.MainFragmentDrawerToggle
import com.meltarix.portal.util.viewmodel.observeEvent
import de.web.mobile.android.mail.R
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

/**
 * Account, folder and filter queries from the host are answered by delegation: the account and
 * folder come from the active child, and the filters come from the local field.
 */
open class MainFragment :
    Fragment(),
    ModuleFragmentApi,
    FolderIdProvider,
    AccountIdProvider,
    FolderSelectedListenerProvider,
    ShoppingListFilterStateHolder {

    companion object {
        /**
         * The bundle becomes the arguments that onResume passes to the first MailListFragment
         * through requireArguments, which throws when no arguments were set.
         */
        fun newInstance(bundle: Bundle?): MainFragment {
            val mainFragment = MainFragment()
            mainFragment.arguments = bundle
            return mainFragment
        }
    }

    @Inject
    lateinit var folderRepository: FolderRepository

    private lateinit var fragmentContainer: FrameLayout

    /**
     * Assigned only in onAttach and only when the host context implements HostActivityApi;
     * onResume, onTabSelected, onDestroy and trackSmartInboxTeaser all read it.
     */
    internal lateinit var hostActivityApi: HostActivityApi
    internal lateinit var viewModel: MainFragmentViewModel
    private lateinit var fragmentsSharedViewModel: FragmentsSharedViewModel

    /**
     * Stays null until the host asks for the drawer toggle; navigation updates its account id only
     * once it exists.
     */
    private var mainFragmentDrawerToggle: MainFragmentDrawerToggle? = null

    /**
     * Starts empty, is replaced by setFilterState or by restored state, and is copied into each
     * new ShoppingListFragment and into the saved state.
     */
    private var shoppingListFilters: Set<OrderFilter> = emptySet()

    @Inject
    internal lateinit var tracker: MailModuleTracker

    @Inject
    lateinit var navigationDrawerManager: NavigationDrawerManager

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var featureManager: FeatureManager

    @Inject
    lateinit var mailIntentResolver: MailIntentResolver

    @Inject
    lateinit var mainFragmentViewModelFactory: MainFragmentViewModelFactory

    @Inject
    lateinit var mailListModuleAdapterImpl: MailListModuleAdapterImpl

    private fun setupViewModel() {
        // The main view model is scoped to this fragment, while the shared one is scoped to the
        // activity, so it is shared with other fragments in it; the cast throws if the activity is
        // not a HostActivity.
        viewModel =
            ViewModelProvider(this, mainFragmentViewModelFactory)[MainFragmentViewModel::class.java]
        fragmentsSharedViewModel = ViewModelProvider(activity as HostActivity)[FragmentsSharedViewModel::class.java]
        // The fragment itself is the lifecycle owner because this runs in onCreate, before any
        // view exists.
        viewModel.accountChangeLiveData.observe(this) { pair ->
            pair.first.let { newAccountId ->
                pair.second.let { newFolder ->
                    fragmentsSharedViewModel.onAccountChange(newAccountId, newFolder)
                    // Navigation happens when the account differs from the one shown. A change of
                    // the folder alone is left to the shared view model.
                    if (getCurrentAccountId() != newAccountId) {
                        navigateToMailListFragment(newAccountId, newFolder)
                    }
                    // The index pixel is sent for every account change emission, including those
                    // that cause no navigation.
                    tracker.callIndexPixel(context)
                }
            }
        }

        viewModel.folderChangeLiveData.observeEvent(this) {
            handleFolderToOpen(it)
        }
    }

    private fun handleFolderToOpen(folderToOpen: FolderToOpen) {
        // When the active child provides no folder, the current folder is Folder.Invalid, so any
        // real folder passes this check; opening the folder already shown does nothing.
        if (getCurrentFolder() != folderToOpen.folder) {
            // A special-fragment flag with a null folder falls through to the mail list path
            // below.
            if (folderToOpen.hasSpecialFragment && folderToOpen.folder != null) {
                when (folderToOpen.folderType) {
                    // The newsletter and orders folders are the only ones with a dedicated fragment. Any
                    // other type flagged with hasSpecialFragment is logged and ignored.
                    FolderTypes.FOLDER_TYPE_NEWSLETTER -> switchToNewsletterFragment(folderToOpen.folder)
                    FolderTypes.FOLDER_TYPE_ORDERS -> switchToOrdersFragment(folderToOpen.accountId, folderToOpen.folder)
                    else -> {
                        Timber.e("Incorrect folder to open combination: %s", folderToOpen)
                    }
                }
            } else {
                navigateToMailListFragment(folderToOpen.accountId, folderToOpen.folder)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentProvider.getApplicationComponent().inject(this)
        setupViewModel()
        // Uses the same key that onSaveInstanceState writes; API 33 and later use the typed lookup
        // and older versions the deprecated one, and a missing list leaves the filters empty.
        savedInstanceState?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList("ShoppingListViewModel.Filters", OrderFilter::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<OrderFilter>("ShoppingListViewModel.Filters")
            }?.toSet()?.let { filters -> shoppingListFilters = filters }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HostActivityApi) {
            hostActivityApi = context
        } else {
            Timber.v("The fragment doesn't have access to HostActivityApi.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        fragmentContainer = view.findViewById(R.id.fragment_container)
        // Padding can only be applied here, once fragmentContainer has been found in the inflated
        // view.
        updateContainerPadding()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears every item in the menu passed to this callback, so this fragment adds no options
        // items of its own.
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        val accountId = getCurrentAccountId()

        // Ensures a child exists, built from the fragment arguments, before the checks below look
        // at it.
        addInitialFragmentIfNeeded()
        // The options menu is turned on only when the host's current main fragment is the mail one
        // and the active child is a mail list.
        if (mailListModuleAdapterImpl.isCurrentFragmentMailMainFragment(hostActivityApi.getCurrentMainFragment()) && getCurrentActiveFragment() is MailListFragment) {
            setHasOptionsMenu(true)
        }
        // An unknown account counts as not One Inbox, and the stored flag is only written when the
        // value changes.
        val newIsOneInboxValue = viewModel.getAccountFromId(accountId)?.isOneInboxActive() ?: false

        if (viewModel.wasAccountOneInbox != newIsOneInboxValue) {
            viewModel.wasAccountOneInbox = newIsOneInboxValue
        }
    }

    /**
     * Tracks the teaser view only when the drawer is open, the drawer fragment has a view, and the
     * teaser view exists and is visible.
     */
    private fun trackSmartInboxTeaser(accountId: Long) {
        val navigationDrawerFragment = getNavigationDrawerFragment()
        if (hostActivityApi.isDrawerOpened() && navigationDrawerFragment != null) {
            val navigationDrawerView = navigationDrawerFragment.view
            if (navigationDrawerView != null) {
                val smartInboxTeaserTextView =
                    navigationDrawerView.findViewById<View>(R.id.smartInboxTeaserTextView)

                smartInboxTeaserTextView?.let {
                    if (smartInboxTeaserTextView.isVisible) {
                        tracker.callTracker(
                            accountId,
                            MailTrackerSections.SMART_INBOX_ONBOARDING_DRAWER_ENTRY_VIEW,
                            "campaign=onboarding_navdrawer",
                        )
                    }
                }
            }
        }
    }

    /**
     * The view model receives both account and folder events, which reach this fragment through
     * the LiveData observed in setupViewModel.
     */
    override fun getAccountEventListener(): AccountUiEvents = viewModel

    override fun getFolderSelectedListener(): FolderSelectedListener = viewModel

    /**
     * Returns true when the press was consumed. If the child handles back but returns false, the
     * activity is finished and the press still counts as consumed.
     */
    override fun onBackPressed(): Boolean {
        val onBackPressedListener = getCurrentActiveFragment()
        @Suppress("DEPRECATION")
        when {
            onBackPressedListener is OnBackPressedListener -> {
                if (!onBackPressedListener.onBackPressed()) {
                    activity?.finish()
                }
            }
            // With more than one entry, for example a mail list under a shopping list, back
            // returns to the account's default folder.
            hasMultipleBackStackEntries() -> {
                lifecycleScope.launch {
                    // The default folder is looked up in a coroutine tied to the fragment's
                    // lifecycle.
                    val folder = viewModel.getDefaultFolderIdForAccount(getCurrentAccountId())

                    // withCreated runs the navigation only while the lifecycle is at least
                    // CREATED, so it does not touch the fragment after destruction.
                    lifecycle.withCreated {
                        navigateToMailListFragment(folder = folder)
                    }
                }
            }
            else -> return false
        }

        return true
    }

    override fun handleIntent(
        activity: Activity?,
        intent: Intent,
    ): Boolean {
        // Returns true whenever the resolver accepts the intent, even when there are no extras or
        // nothing is navigated.
        if (mailIntentResolver.canHandleIntent(intent)) {
            intent.extras?.run {
                // requireContext throws if the fragment is not attached at this point.
                if (requireContext() is HostActivity) {
                    // Missing extras fall back to the "no account" value and Folder.Invalid.
                    val accountId = this.getLong("MailListFragment.AccountId", AccountManager.ACCOUNT_ID_INVALID)
                    val folder =
                        this.getParcelableOrDefault(
                            "MailListFragment.Folder",
                            Folder.Invalid,
                        )

                    navigateToMailListFragment(accountId, folder)
                }
            }
            return true
        }

        return false
    }

    override fun getActionBarDrawerToggle(
        activity: AppCompatActivity?,
        drawerLayout: DrawerLayout?,
        toolbar: Toolbar?,
        openDrawerContentDescRes: Int,
        closeDrawerContentDescRes: Int,
    ): ModuleActionBarDrawerToggle = MainFragmentDrawerToggle(
        activity,
        drawerLayout,
        toolbar,
        openDrawerContentDescRes,
        closeDrawerContentDescRes,
        tracker,
        featureManager,
    ).also {
        // The reference is kept so later navigation can update the account shown by the toggle.
        mainFragmentDrawerToggle = it
        it.setAccountId(getCurrentAccountId())
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // A smart inbox result opens its category through the view model; any other result is
        // forwarded to the active child, and super runs in both cases.
        val result = getResultFromActivityResult(resultCode, data)
        if (result != null) {
            viewModel.openSmartInboxCategory(
                result.accountId,
                result.folder,
                viewModel.getFolderType(result.folder),
            )
        } else {
            getCurrentActiveFragment()?.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onTabSelected() {
        setHasOptionsMenu(true)
        hostActivityApi.enableDrawer(true)
        // Only children that implement TabSelectionListener are told that the tab was selected.
        getCurrentActiveFragment()?.let { if (it is TabSelectionListener) it.onThisTabSelected() }
    }

    override fun onTabUnselected() {
        setHasOptionsMenu(false)
    }

    override fun onBottomNavigationHidden() {
        // Removes all padding while the bottom navigation is hidden; updateContainerPadding
        // restores it when the navigation is shown again.
        fragmentContainer.setPadding(0, 0, 0, 0)
    }

    override fun onBottomNavigationShown() {
        updateContainerPadding()
    }

    private fun updateContainerPadding() {
        // The isAdded guard matters because getBaseBottomPadding calls requireActivity, which
        // throws when the fragment is not added.
        if (isAdded) {
            fragmentContainer.setPadding(
                0,
                0,
                0,
                getBaseBottomPadding(),
            )
        }
    }

    private fun getBaseBottomPadding(): Int {
        val hostActivity = requireActivity() as HostActivity
        // The padding equals the action mode toolbar minimum height, with the fraction dropped,
        // for example 56.75 px becomes 56; outside multi-module mode it is 0.
        return if (hostActivity.isInMultiModuleMode()) {
            hostActivity.resources.getDimension(R.dimen.action_mode_toolbar_min_height).toInt()
        } else {
            0
        }
    }

    private fun switchToOrdersFragment(
        accountId: Long,
        folder: Folder,
    ) {
        // Skipping when a shopping list is already shown stops repeated selections from stacking
        // copies on the back stack.
        if (getCurrentActiveFragment() !is ShoppingListFragment) {
            childFragmentManager.apply {
                val shoppingListFragment = ShoppingListFragment.newInstance(
                    accountId,
                    folder,

                    Bundle().apply {
                        putParcelableArrayList(
                            "ShoppingListViewModel.Filters",
                            ArrayList(shoppingListFilters),
                        )
                    },
                )

                beginTransaction().apply {
                    replace(
                        R.id.fragment_container,
                        shoppingListFragment,
                        "ShoppingListFragment",
                    )
                    // The back stack entry makes the count exceed one, so onBackPressed and
                    // navigateToMailListFragment can pop back to the mail list.
                    addToBackStack("ShoppingListFragment")
                    // commitAllowingStateLoss lets the switch happen even after the state has been
                    // saved, at the cost of losing it if the fragment is later restored.
                    commitAllowingStateLoss()
                }
                // Runs the transaction at once so getCurrentActiveFragment already sees the new
                // child.
                executePendingTransactions()
            }

            getNavigationDrawerFragment()?.updateFolder(folder)
            requireActivity().invalidateOptionsMenu()
        }
    }

    private fun switchToNewsletterFragment(folder: Folder) {
        navigateToMailListFragment(folder = folder)
    }

    internal open fun getCurrentActiveFragment() = childFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * The drawer fragment lives in the activity's fragment manager; this returns null when the
     * activity or the fragment is missing.
     */
    internal fun getNavigationDrawerFragment(): NavigationDrawerFragment? =
        activity?.supportFragmentManager?.findFragmentByTag(NavigationDrawerFragment.TAG) as? NavigationDrawerFragment

    /**
     * Finds the mail list by the tag it is given in addInitialFragmentIfNeeded.
     */
    internal open fun getMailListFragment(): MailListFragment? = childFragmentManager.findFragmentByTag("NewMail/MailListFragment") as? MailListFragment

    internal open fun addInitialFragmentIfNeeded(
        accountId: Long,
        folder: Folder,
    ) {
        val fragmentArgs =
            Bundle().apply {
                // These keys are the same ones handleIntent reads from mail intents.
                putLong("MailListFragment.AccountId", accountId)
                putParcelable("MailListFragment.Folder", folder)
            }
        addInitialFragmentIfNeeded(fragmentArgs)
    }

    private fun addInitialFragmentIfNeeded(fragmentArgs: Bundle = requireArguments()) {
        val currentFragment = getCurrentActiveFragment()
        // A null child counts as accepted, so the condition below replaces the child only when it
        // is missing or of some other type; an existing mail list or shopping list is left alone.
        val isAcceptedFragment =
            currentFragment == null || currentFragment is ShoppingListFragment || currentFragment is MailListFragment
        if (currentFragment == null || !isAcceptedFragment) {
            childFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragment_container,
                    MailListFragment.newInstance(fragmentArgs),
                    "NewMail/MailListFragment",
                )
                .apply {
                    // In this branch accepted means the container was empty, so only the first
                    // mail list is pushed; for example an empty stack goes to 1 entry, and a later
                    // orders switch makes it 2.
                    if (isAcceptedFragment) {
                        addToBackStack("NewMail/MailListFragment")
                    }
                }
                .commitAllowingStateLoss()

            childFragmentManager.executePendingTransactions()

            val navigationDrawerFragment = getNavigationDrawerFragment()
            // The drawer is synced to the arguments; a missing folder becomes Folder.Invalid.
            if (navigationDrawerFragment != null) {
                // ACCOUNT_ID_INVALID is the same "no account" value that getCurrentAccountId returns when the
                // active fragment provides no account.
                val accountId = fragmentArgs.getLong("MailListFragment.AccountId", AccountManager.ACCOUNT_ID_INVALID)
                @Suppress("DEPRECATION")
                val folder = fragmentArgs.getParcelable<Folder>("MailListFragment.Folder")
                navigationDrawerFragment.updateAccountAndFolder(accountId, folder ?: Folder.Invalid)
            }
        }
    }

    internal open fun navigateToMailListFragment(
        accountId: Long? = null,
        folder: Folder? = null,
    ) {
        // open MailListFragment
        if (folder == null) {
            // With no folder, the account id must be non-null, or the !! throws.
            viewModel.openDefaultFolderForAccount(accountId!!)
            mainFragmentDrawerToggle?.setAccountId(accountId)
        } else {
            if (accountId == null) {
                // With a folder but no account, the existing mail list switches folder within its
                // current account.
                getMailListFragment()?.onMailListSelected(folder)
                getNavigationDrawerFragment()?.updateFolder(folder)
            } else {
                // An empty back stack means no mail list has been added yet, so one is created;
                // otherwise the existing one is updated with the smart inbox variant of the
                // folder.
                if (getBackStackEntryCount() == 0) {
                    addInitialFragmentIfNeeded(accountId, folder)
                } else {
                    val updatedFolder = viewModel.getSmartInboxFolderOrDefault(folder, accountId)
                    getMailListFragment()?.onAccountFolderSelected(accountId, updatedFolder)
                }
                // The drawer gets the folder as passed in, not the smart inbox variant given to
                // the mail list.
                getNavigationDrawerFragment()?.updateAccountAndFolder(accountId, folder)
                trackSmartInboxTeaser(accountId)
                mainFragmentDrawerToggle?.setAccountId(accountId)
            }
        }

        // Pops until one entry remains, for example 2 entries (mail list and shopping list) become
        // 1, and resets the selected drawer folder after each pop.
        while (hasMultipleBackStackEntries()) {
            popFragmentFromBackStack()
            if (folder != null) {
                navigationDrawerManager.setSelectedFolder(folder)
            }
        }
    }

    /**
     * Falls back to Folder.Invalid when the active child provides no folder.
     */
    override fun getCurrentFolder(): Folder = (getCurrentActiveFragment() as? FolderIdProvider)?.getCurrentFolder() ?: Folder.Invalid

    /**
     * Falls back to ACCOUNT_ID_INVALID when the active child provides no account.
     */
    override fun getCurrentAccountId(): Long = (getCurrentActiveFragment() as? AccountIdProvider)?.getCurrentAccountId() ?: AccountManager.ACCOUNT_ID_INVALID

    internal open fun popFragmentFromBackStack() {
        // The pop happens at once, so the count check in the loop above sees the new size.
        childFragmentManager.popBackStackImmediate()
    }

    internal open fun getBackStackEntryCount(): Int = childFragmentManager.backStackEntryCount

    internal open fun hasMultipleBackStackEntries(): Boolean = getBackStackEntryCount() > 1

    override fun onDestroy() {
        super.onDestroy()

        // The destroy event is tracked only when the host's current main fragment is a
        // MainFragment.
        if (hostActivityApi.getCurrentMainFragment() is MainFragment) {
            tracker.onMainFragmentDestroyed()
        }
    }

    override fun setFilterState(filters: Set<OrderFilter>) {
        shoppingListFilters = filters
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the key that onCreate reads back.
        outState.putParcelableArrayList("ShoppingListViewModel.Filters", ArrayList(shoppingListFilters))
        super.onSaveInstanceState(outState)
    }

    override fun getFragment(): Fragment = this
}
