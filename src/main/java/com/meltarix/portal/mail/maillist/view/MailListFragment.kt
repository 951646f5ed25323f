package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.draftsync.helper.AddressParser
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.helper.IntentHelper
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.modules.MailListConnector
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.data.MailListRepo
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapter
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListMailViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.MailListMailViewHolder.SmartInboxAccountPermissions
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.socialmedia.SocialMediaSmartInboxHeaderFragment
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider
import com.meltarix.portal.ui.maillist.MailListAction
import com.meltarix.portal.ui.maillist.oneinbox.MailListVirtualFolderItem
import com.meltarix.portal.ui.utils.MailTimeFormatter
import com.meltarix.portal.util.SwipeUndoHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The mail list of an account's folder in the mail tab, started with the "MailListFragment.*"
 * arguments: MailListFragmentViewModel follows the folder, and a folder that is gone gives way to
 * the account's default folder, which the host's mail tab then shows; without a folder the list
 * waits for one to be stored. An account the mail tab changes to while the folder stays
 * (FragmentsSharedViewModel) is taken over. Its rows are MailListAdapter's, under a sticky
 * section header; a folder is synced as it is shown, and pulling the list down refreshes it.
 * The social-media and newsletter categories have their headers above the list. The rows seen
 * count their tracking data. A mail row swiped away is deleted: with an undo for the mails swiped
 * while it shows, or, where deleting can't be undone, after the row's confirmation. The header of
 * the trash and the spam folder empties it; an inbox ad opens the page it links to. The drafts and
 * the outbox show their connectors' rows (MailListExtensionModule), with the connectors' actions
 * in the options menu.
 */
open class MailListFragment :
    Fragment(),
    FolderIdProvider,
    AccountIdProvider,
    MailListItemActions,
    SwipeRefreshLayout.OnRefreshListener,
    SwipeUndoHandler.SwipeUndoHandlerCallback<MailListMailItem> {

    /**
     * Invalid until onCreate reads the arguments or saved state; a bundle without the keys keeps
     * these values.
     */
    private var accountId = AccountManager.ACCOUNT_ID_INVALID
    private var folder: Folder = Folder.Invalid
    /**
     * Kept from viewModel.folderType once the view exists; swiping, the menu and row clicks all
     * read it.
     */
    private var folderType = FolderTypes.FOLDER_TYPE_UNDEFINED
    private val swipeUndoHandler = SwipeUndoHandler(this)
    private lateinit var mailListConnectors: Map<Int, MailListConnector>
    private var undoSnackbar: Snackbar? = null
    /**
     * Mail ids already tracked, one set per kind; they are not saved with the state, so a
     * recreated fragment counts its mails again.
     */
    private val seenTrustedMails = mutableSetOf<Long>()
    private val seenPgaMails = mutableSetOf<Long>()
    private lateinit var sharedViewModel: FragmentsSharedViewModel

    var hostActivityApi: HostActivityApi? = null
        private set

    lateinit var mailListModuleAdapter: MailListModuleAdapter
        private set

    lateinit var viewModel: MailListFragmentViewModel
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the activity isn't a HostActivityApi; folder rows then do nothing.
        hostActivityApi = context as? HostActivityApi
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.let {
            accountId = it.getLong(KEY_ACCOUNT_ID, AccountManager.ACCOUNT_ID_INVALID)
            folder = it.getParcelableOrDefault(KEY_FOLDER, Folder.Invalid)
        }
        val component = ComponentProvider.getApplicationComponent()
        mailListModuleAdapter = component.getMailListModuleAdapter()
        mailListConnectors = component.getMailListConnectors()
        setHasOptionsMenu(true)
        viewModel = ViewModelProvider(this, MailListFragmentViewModel.Factory(mailListModuleAdapter, MailListRepo(component.getMailDatabase(), component.getPreferences()), mailListConnectors))[
            MailListFragmentViewModel::class.java,
        ]
        // Collected in the fragment's scope, not the view's, so folder changes are handled while
        // no view exists.
        lifecycleScope.launch { viewModel.folderChangedRepresentations.collect(MailListFragmentFolderCollector(this@MailListFragment)) }
        viewModel.showMailList(folder, accountId)
        sharedViewModel = ViewModelProvider(requireActivity())[FragmentsSharedViewModel::class.java]
        // Only a change of account is taken over; a new folder on the same account is ignored
        // here.
        sharedViewModel.accountIdLiveData.observe(this) { (accountId, folder) ->
            if (accountId != this.accountId) onAccountFolderSelected(accountId, folder)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = MailListAdapter(
            mailListItemActions = this,
            contactBadgeHelper = ContactBadgeHelper(requireContext()),
            mailTimeFormatter = MailTimeFormatter(requireContext()),
            lifecycleScope = viewLifecycleOwner.lifecycleScope,
            glideRequestManager = Glide.with(this),
            mailListModuleAdapter = mailListModuleAdapter,
            backgroundDispatcher = Dispatchers.IO,
            addressParser = AddressParser(),
        )
        val list: RecyclerView = view.findViewById(R.id.mailListRecyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // The menu and the badge clicks do nothing until this is set.
        adapter.selectionTracker = SelectionTracker()
        list.addItemDecoration(StickyHeaderItemDecoration(adapter, R.layout.mail_list_header_item))
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            // Only mail rows in folder types that allow swiping move; other rows never do.
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
                if (viewHolder is MailListMailViewHolder && FolderTypes.isSwipeEnabledFolder(folderType)) super.getSwipeDirs(recyclerView, viewHolder) else 0

            // Rows can't be dragged to reorder.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) =
                onMailSwiped(adapter, viewHolder.bindingAdapterPosition, viewHolder.itemView.height)
        }).attachToRecyclerView(list)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Exposures count once scrolling stops, and after every list update.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) trackExposures(recyclerView)
            }
        })
        val refresh: SwipeRefreshLayout = view.findViewById(R.id.mailListRefresh)
        refresh.setOnRefreshListener(this)
        viewLifecycleOwner.lifecycleScope.launch {
            // post waits for the new rows to be laid out, so the visible positions belong to the
            // updated list.
            viewModel.adapterUpdates.collect { update -> adapter.updateMails(update, showOneInboxFolders = update.oneInboxFolders.isNotEmpty()) { list.post { trackExposures(list) } } }
        }
        viewLifecycleOwner.lifecycleScope.launch { viewModel.isRefreshing.collect { refresh.isRefreshing = it } }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.folderType.collect {
                folderType = it
                showCategoryHeader(it)
                // The options menu is rebuilt so it offers the new type's connector actions.
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    /**
     * The rows on screen count as seen with their tracking data, each mail once while the list
     * lives.
     */
    private fun trackExposures(list: RecyclerView) {
        val adapter = list.adapter as MailListAdapter
        val layoutManager = list.layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstVisibleItemPosition()
        // NO_POSITION when no row is laid out yet.
        if (first == RecyclerView.NO_POSITION) {
            return
        }
        for (position in first..layoutManager.findLastVisibleItemPosition()) {
            // add returns false for an id already in the set, so takeIf drops rows tracked before;
            // PGA rows are keyed by their mailId and tracked against their own account.
            adapter.getTrackingData(position)?.takeIf { seenTrustedMails.add(adapter.currentList[position].id) }
                ?.let { mailListModuleAdapter.trackExposure(accountId, it) }
            adapter.getPGATrackingData(position)?.takeIf { seenPgaMails.add(it.mailId) }
                ?.let { mailListModuleAdapter.trackExposure(it.accountId, it) }
        }
    }

    /**
     * The social-media and newsletter categories show their headers over the mails.
     */
    private fun showCategoryHeader(folderType: Int) {
        val categoryHeader = when (folderType) {
            FolderTypes.FOLDER_TYPE_SOCIAL_MEDIA -> SocialMediaSmartInboxHeaderFragment()
            FolderTypes.FOLDER_TYPE_NEWSLETTER -> NewsletterSmartInboxHeaderFragment()
            else -> null
        }
        val shown = childFragmentManager.findFragmentById(R.id.mailListHeader)
        // Comparing classes keeps an already shown header of the same category; a change removes
        // the old and adds the new in one transaction, and a plain folder only removes it.
        if (shown?.javaClass != categoryHeader?.javaClass) {
            childFragmentManager.beginTransaction().apply {
                shown?.let(::remove)
                categoryHeader?.let { add(R.id.mailListHeader, it) }
            }.commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current account and folder, not the arguments, so later selections are
        // restored.
        outState.putLong(KEY_ACCOUNT_ID, accountId)
        outState.putParcelable(KEY_FOLDER, folder)
    }

    /**
     * Shows another folder of the same account.
     */
    fun onMailListSelected(folder: Folder) {
        onAccountFolderSelected(accountId, folder)
    }

    fun onAccountFolderSelected(accountId: Long, folder: Folder) {
        this.accountId = accountId
        // Stored before loading so saving state and later calls use the new folder.
        this.folder = folder
        viewModel.showMailList(folder, accountId)
    }

    /**
     * The list was pulled down: the folder refreshes, with the refresh indicator.
     */
    override fun onRefresh() {
        viewModel.refresh(accountId, folder, showRefreshIndicator = true)
    }

    override fun onLoadMoreClicked() {
        viewModel.loadMore(accountId, folder)
    }

    override fun onOneInboxFolderClicked(item: MailListVirtualFolderItem) {
        hostActivityApi?.let { mailListModuleAdapter.onFolderSelected(it, accountId, item.folder, item.type) }
    }

    /**
     * A special folder's connector opens its rows. The mail's screen and starring are not part of
     * the list: its rows' other actions have nowhere to go yet.
     */
    override fun onMailClicked(mailList: MailList, item: MailListMailItem, smartInboxAccountPermissions: SmartInboxAccountPermissions) {
        // Folder types without a connector ignore the click.
        val connector = mailListConnectors[folderType] ?: return
        lifecycleScope.launch(Dispatchers.IO) { connector.listItemClickExecutor.onItemClicked(item.accountId, item.id) }
    }

    /**
     * A special folder's list offers its connector's actions over the selected rows.
     */
    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        mailListConnectors[folderType]?.supportedActions?.forEach {
            // Item id is MENU_ACTIONS plus the action's ordinal, e.g. ordinal 1 gives 101; DELETE
            // gets the delete label, every other action the select-all label.
            menu.add(Menu.NONE, MENU_ACTIONS + it.ordinal, Menu.NONE, if (it == MailListAction.DELETE) R.string.mail_list_delete_confirmation else R.string.mail_list_select_all)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val connector = mailListConnectors[folderType] ?: return false
        val adapter = requireView().findViewById<RecyclerView>(R.id.mailListRecyclerView).adapter as MailListAdapter
        val selection = adapter.selectionTracker ?: return false
        val rows = adapter.currentList.filterIsInstance<MailListMailItem>()
        // Subtracting the base maps the id back; ids outside the enum give null and the click is
        // left unhandled.
        when (MailListAction.entries.getOrNull(item.itemId - MENU_ACTIONS)) {
            MailListAction.SELECT_ALL -> rows.forEach { selection.select(it.id) }
            MailListAction.DELETE -> {
                // The selection is copied before the rows are deselected, so the delete still gets
                // every id chosen.
                val selected = rows.filter { selection.isSelected(it.id) }
                selected.forEach { selection.deselect(it.id) }
                lifecycleScope.launch(Dispatchers.IO) { connector.deleteAction.delete(accountId, selected.map { it.id }) }
            }
            null -> return false
        }
        // Many rows may have changed selection, so all are rebound.
        adapter.notifyDataSetChanged()
        return true
    }

    /**
     * The badge selects or unselects its row; the badge flips once to show it.
     */
    override fun onContactBadgeClicked(item: MailListItem) {
        val list: RecyclerView = requireView().findViewById(R.id.mailListRecyclerView)
        val adapter = list.adapter as MailListAdapter
        val selection = adapter.selectionTracker ?: return
        // A select that returns false is taken as the row being selected already, so the tap
        // unselects it.
        if (!selection.select(item.id)) {
            selection.deselect(item.id)
        }
        adapter.notifyItemChanged(adapter.currentList.indexOfFirst { it.id == item.id })
    }

    /**
     * The ads' views let go of what they hold once the list is gone.
     */
    override fun onDestroyView() {
        ((view?.findViewById<RecyclerView>(R.id.mailListRecyclerView))?.adapter as? MailListAdapter)?.disposeDisposableInboxAdViews()
        // Disposed before super while the view can still be found.
        super.onDestroyView()
    }

    override fun onStarClicked(item: MailListMailItem) = Unit

    /**
     * Where deleting can be undone (FolderTypes.isDeletionUndoable) the swiped mail is hidden at
     * once, with the undo; elsewhere its row asks for the confirmation, as high as the row was.
     */
    private fun onMailSwiped(adapter: MailListAdapter, position: Int, rowHeight: Int) {
        // Only mail rows can be swiped (getSwipeDirs), so the cast holds.
        val item = adapter.currentList[position] as MailListMailItem
        // Tracked on both paths, before deciding how the delete goes.
        TrackingModule.getTrackingComponent().tracker.callTracker(item.accountId, MailListTrackerSections.MAILLIST_DELETE_BY_SWIPE, "")
        if (FolderTypes.isDeletionUndoable(folderType)) {
            viewModel.setMailsHidden(listOf(item.id), true)
            swipeUndoHandler.addUndoable(item)
        } else {
            // Both are set before the rebind, which reads them; the adapter holds one id, so a
            // later swipe replaces it.
            adapter.lastDraggedRowHeight = rowHeight
            adapter.mailItemIdHasDeleteConfirmation = item.id
            adapter.notifyItemChanged(position)
        }
    }

    override fun onDeleteConfirmed(item: MailListMailItem) {
        ((view?.findViewById<RecyclerView>(R.id.mailListRecyclerView))?.adapter as? MailListAdapter)?.mailItemIdHasDeleteConfirmation = null
        viewModel.setMailsHidden(listOf(item.id), true)
    }

    /**
     * The undo brings back every mail deleted while it showed.
     */
    override fun showUndoUi(undoables: List<MailListMailItem>) {
        // E.g. 3 undoables pick the plural form for 3 and show 3.
        val text = resources.getQuantityString(R.plurals.mail_list_mails_deleted, undoables.size, undoables.size)
        undoSnackbar = Snackbar.make(requireView(), text, Snackbar.LENGTH_LONG)
            .setAction(R.string.mail_list_undo) {
                swipeUndoHandler.discardUndos()
                viewModel.setMailsHidden(undoables.map { it.id }, false)
            }
            .apply { show() }
    }

    /**
     * A snackbar queued behind another counts as shown.
     */
    override fun isUndoUiCurrentlyShown(): Boolean = undoSnackbar?.isShownOrQueued == true

    /**
     * The ad server's inbox ad opens the page it links to in another app; Google's and Criteo's
     * ads take their taps in their own views.
     */
    override fun onInboxAdClicked(item: MailListItem) {
        if (item is MailListInboxAdItem) {
            lifecycleScope.launch {
                // A null link opens nothing; the lookup runs in the fragment's scope, so it can
                // finish after the view is gone.
                mailListModuleAdapter.onInboxAdClicked(item.id)?.let { IntentHelper.startActivitySafely(view, Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
        }
    }

    /**
     * The header's button empties the folder: the mail service has no command for it, so its
     * mails are deleted here. The button hides, and the mail tab hears of it.
     */
    override fun onEmptyFolderClicked(folderUpdate: MailListAdapterFolderUpdate) {
        (requireView().findViewById<RecyclerView>(R.id.mailListRecyclerView).adapter as MailListAdapter).hideEmptyButton()
        lifecycleScope.launch(Dispatchers.IO) {
            // The header's folder id is taken as an IMAP folder.
            ComponentProvider.getApplicationComponent().getMailRepository().deleteAllMailsInFolder(Folder.ImapFolder(folderUpdate.folderId))
        }
        sharedViewModel.onFolderCleared()
    }

    override fun getCurrentFolder(): Folder = folder

    override fun getCurrentAccountId(): Long = accountId

    companion object {
        private const val KEY_ACCOUNT_ID = "MailListFragment.AccountId"
        private const val KEY_FOLDER = "MailListFragment.Folder"
        private const val MENU_ACTIONS = 100

        /**
         * The bundle needs the "MailListFragment.*" keys; without them account and folder stay
         * invalid.
         */
        fun newInstance(bundle: Bundle): MailListFragment = MailListFragment().apply { arguments = bundle }
    }
}
