package com.meltarix.portal.trackandtrace.ui.orders

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.view.StickyHeaderItemDecoration
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListMailViewHolder.SmartInboxAccountPermissions
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter
import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.ShoppingListViewModel
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider
import com.meltarix.portal.ui.maillist.oneinbox.MailListVirtualFolderItem
import com.meltarix.portal.ui.utils.MailTimeFormatter
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The orders folder (type 11) of an account in the mail tab: the account's orders, order mails
 * and ads in ShoppingRecyclerViewAdapter's rows under Today / Yesterday / Older headers, synced
 * from track and trace when none are stored, with a row for the sync's progress or its failure
 * and retry. The filters chosen above the list sync the orders with them and go to the host
 * (ShoppingListFilterStateHolder), which keeps them for the next list. The screens of an order,
 * a mail, a shipment or an attachment are not part of the list: its rows' clicks have nowhere to
 * go yet.
 */
class ShoppingListFragment : Fragment(), FolderIdProvider, AccountIdProvider, MailListItemActions {

    private lateinit var viewModel: ShoppingListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = ComponentProvider.getApplicationComponent()
        val accountId = getCurrentAccountId()
        // An account missing from the preferences gives an empty uid rather than failing here.
        val accountUid = component.getPreferences().getAccount(accountId)?.uuid.orEmpty()
        // No filter list in the arguments means no filters; a filter listed twice counts once in
        // the set.
        val filters = BundleCompat.getParcelableArrayList(requireArguments(), ShoppingListViewModel.FILTERS, OrderFilter::class.java).orEmpty().toSet()
        val factory = viewModelFactory {
            initializer {
                ShoppingListViewModel(
                    TrackAndTraceModule.trackAndTraceComponent.trackAndTraceRepo, accountId, accountUid, filters,
                    ProgrammaticInboxAdLoaderWrapper(component.getMailDatabase()),
                )
            }
        }
        // The provider keeps the view model across configuration changes and runs the factory only
        // when none is kept. The filters read above only matter the first time.
        viewModel = ViewModelProvider(this, factory)[ShoppingListViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_shopping_list, container, false)

    /**
     * Every data change redraws the whole list, because the section header positions move with
     * each new page list.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listing = viewModel.listing
        val adapter = ShoppingRecyclerViewAdapter(
            mailListItemActions = this,
            contactBadgeHelper = ContactBadgeHelper(requireContext()),
            shipmentViewEventHandler = { _, _, _ -> },
            orderConverter = OrderConverter(),
            showAttachmentInMailList = true,
            attachmentClickListener = { },
            mailTimeFormatter = MailTimeFormatter(requireContext()),
            backgroundDispatcher = Dispatchers.IO,
            adLoaderWrapper = viewModel.adLoaderWrapper,
            itemClickCallback = { },
            retryCallback = listing.retry,
        )
        val list: RecyclerView = view.findViewById(R.id.shoppingListRecyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        list.addItemDecoration(StickyHeaderItemDecoration(adapter, R.layout.mail_list_header_item))
        // Collected in the view's lifecycle, so the collection ends with the view while the view
        // model lives on.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.pagedList.collect { pagedList ->
                adapter.submitList(pagedList) {
                    // The header positions belong to the list just committed, so they are taken in
                    // the commit callback and not before it.
                    adapter.updateMapOfSectionHeaders(listing.mapOfOrdersSectionHeaderPositions)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // The paging state and the refresh state both feed the same status row. Whichever changed
        // last is what it shows.
        listing.networkState.observe(viewLifecycleOwner, adapter::setNetworkState)
        listing.refreshState.observe(viewLifecycleOwner, adapter::setNetworkState)

        val chips = mapOf(
            OrderFilter.UNREAD to view.findViewById<Chip>(R.id.shoppingListFilterUnread),
            OrderFilter.ATTACHMENT to view.findViewById<Chip>(R.id.shoppingListFilterAttachment),
        )
        chips.forEach { (filter, chip) ->
            chip.isChecked = filter in viewModel.filters
            chip.setOnCheckedChangeListener { _, _ ->
                val filters = chips.filterValues { it.isChecked }.keys
                viewModel.setFilters(filters)
                (parentFragment as? ShoppingListFilterStateHolder)?.setFilterState(filters)
            }
        }
    }

    /**
     * The row actions below are accepted and do nothing.
     */
    override fun onMailClicked(mailList: MailList, item: MailListMailItem, smartInboxAccountPermissions: SmartInboxAccountPermissions) = Unit

    override fun onContactBadgeClicked(item: MailListItem) = Unit

    override fun onStarClicked(item: MailListMailItem) = Unit

    override fun onDeleteConfirmed(item: MailListMailItem) = Unit

    override fun onInboxAdClicked(item: MailListItem) = Unit

    override fun onOneInboxFolderClicked(item: MailListVirtualFolderItem) = Unit

    override fun onLoadMoreClicked() = Unit

    override fun onEmptyFolderClicked(folderUpdate: MailListAdapterFolderUpdate) = Unit

    /**
     * A folder missing from the arguments gives Folder.Invalid. requireArguments throws only when
     * no arguments were set at all.
     */
    override fun getCurrentFolder(): Folder = requireArguments().getParcelableOrDefault(KEY_FOLDER, Folder.Invalid)

    override fun getCurrentAccountId(): Long = requireArguments().getLong(KEY_ACCOUNT_ID, AccountManager.ACCOUNT_ID_INVALID)

    companion object {
        private const val KEY_ACCOUNT_ID = "ShoppingListFragment.AccountId"
        private const val KEY_FOLDER = "ShoppingListFragment.Folder"

        /**
         * [bundle] carries the filters under "ShoppingListViewModel.Filters".
         */
        fun newInstance(accountId: Long, folder: Folder, bundle: Bundle): ShoppingListFragment =
            ShoppingListFragment().apply {
                // The caller's bundle is copied, not changed. The account and folder keys are
                // written last, so they win over the same keys in it.
                arguments = Bundle(bundle).apply {
                    putLong(KEY_ACCOUNT_ID, accountId)
                    putParcelable(KEY_FOLDER, folder)
                }
            }
    }
}
