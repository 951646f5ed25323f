/*
 * Loads each folder's children off the main thread through the selected account's communicator. It
 * sorts folders first and then names case-insensitively, and renders one of four states: loading,
 * failure, empty or list. loadFolder() is the single entry point. It runs on view creation, on
 * account selection, on back, on folder clicks, on retry and on each emission of the uploads URI
 * observer. It cancels the previous request, so only the newest folder's result is shown. EventBus
 * and Rx subscriptions live from onViewCreated to onDestroyView.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.account.events.AccountSelectedEvent
import com.meltarix.portal.android.onlinestorage.explorer.ContentObserverToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.explorer.FileViewMode
import com.meltarix.portal.android.onlinestorage.explorer.FolderContentState
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManager
import com.meltarix.portal.android.onlinestorage.explorer.navigation.NavigationManagerFactory
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerActivity
import com.meltarix.portal.android.onlinestorage.tracking.FileOpenScreen
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadEnqueuer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Files tab: the current folder of the selected account, its path, and the back stack of the
 * folders above (NavigationManager). A folder opens in place; back goes up again, to the scroll
 * position it had. A file opens as ResourceOpenerDecider decides; a long press shares the resource.
 * Uploads into the folder reload it.
 */
class ResourceListFragment : Fragment() {

    /**
     * Resolved once, when the fragment object is constructed, and shared by every view it creates.
     */
    private val component = ComponentProvider.getApplicationComponent()
    /**
     * Held by the fragment instance and not written to saved state. The position in the folder
     * tree survives view recreation but not the loss of the fragment instance.
     */
    private val navigationManager = NavigationManager(NavigationManagerFactory.createRootSegment())
    private val adapter = ResourceAdapter()
    /**
     * In onDestroyView it is cleared rather than disposed, so it can take new subscriptions when
     * the view is created again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that each new load can cancel just the previous folder
     * request.
     */
    private var folderRequest: Disposable? = null
    private lateinit var path: TextView
    private lateinit var list: RecyclerView
    private lateinit var emptyStateViewManager: EmptyStateViewManager

    /**
     * Starts disabled. loadFolder and onHiddenChanged enable it only while the fragment is visible
     * and below the root, so back at the root reaches the activity.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            // No root check is needed here, because the callback is enabled only below the root.
            navigationManager.goUp()
            loadFolder()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cloud_fragment_resource_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        path = view.findViewById(R.id.cloud_path)
        list = view.findViewById(R.id.cloud_resource_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        emptyStateViewManager = EmptyStateViewManager(view)
        // Tied to viewLifecycleOwner, so the callback is removed with the view and is not added
        // twice when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // Open decisions made in onResourceClicked arrive here. Only an event whose content is not
        // yet handled reaches the resource opener, along with the activity, the screen width, the
        // child fragment manager and this view.
        component.resourceOpenerDecider.openState.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                component.getResourceOpener().handle(
                    it, requireActivity(), resources.displayMetrics.widthPixels, MediaBrowserActivity.MediaLaunchSource.FILES,
                    childFragmentManager, view,
                )
            }
        }
        // Any emission of the uploads URI observer reloads the current folder. Emissions are moved
        // to the main thread because loadFolder writes to views.
        disposables.add(
            ContentObserverToRxJavaConverter(requireContext()).observeUri(BulkUploadEnqueuer.getUploadsUri(requireContext()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadFolder() }
        )
        // Registered once the views exist, because the handler calls loadFolder, which writes to
        // path and the list. onDestroyView unregisters it.
        EventBus.getDefault().register(this)
        // With no selected account this load returns early. The screen stays as inflated until an
        // AccountSelectedEvent loads a folder.
        loadFolder()
    }

    /**
     * The pending folder request is cancelled too, so its callbacks cannot render into a destroyed
     * view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        disposables.clear()
        folderRequest?.dispose()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // A hidden tab must not take back presses, so hiding always disables the callback, and
        // showing enables it only below the root.
        backCallback.isEnabled = !hidden && !navigationManager.isRoot()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AccountSelectedEvent) {
        // Each selection, including one with a null account, restarts navigation at the root
        // before loading.
        navigationManager.backToRoot()
        loadFolder()
    }

    private fun loadFolder() {
        val accountManager = component.onlineStorageAccountManager
        // Returns without touching the screen when no account is selected or the manager does not
        // know the id, so the old list stays shown.
        val account = accountManager.selectedAccountId?.let(accountManager::getAccount) ?: return
        val folderId = navigationManager.currentNavigationSegment.resource.resourceId
        // The path and the back state are updated before the request, so they already show the
        // target folder while it loads.
        path.text = navigationManager.navigationSegmentPath
        backCallback.isEnabled = !isHidden && !navigationManager.isRoot()
        // Clears the list at once, because render passes an empty list for every state other than
        // DONE, and shows the loading animation.
        render(FolderContentState.LOADING_FOLDER_1ST_TIME(FileViewMode.LIST, SortOrder.NAME))
        // Disposing the previous request drops its result, so a slower earlier folder cannot
        // overwrite a newer one.
        folderRequest?.dispose()
        // The communicator is built inside the callable, so the host token is fetched on the io
        // thread for each load. Any exception from getting the communicator or from getChildren
        // ends in the FAILURE state.
        folderRequest = Single.fromCallable { account.restFsClient.getSmartDriveCommunicator().getChildren(folderId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { resources ->
                    val sorted = resources.sortedWith(compareBy<Resource>({ !it.isContainer }, { it.name.lowercase() }))
                    // The list is sorted before this call: folders come first, since false sorts
                    // before true on !isContainer, and then names in lowercase. For example,
                    // folders "Docs" and "a" and file "b.txt" come out as "a", "Docs", "b.txt".
                    render(FolderContentState.DONE(FileViewMode.LIST, SortOrder.NAME, sorted))
                },
                { render(FolderContentState.FAILURE(FileViewMode.LIST, SortOrder.NAME)) },
            )
    }

    private fun render(state: FolderContentState) {
        // Every state except DONE empties the adapter, so loading and failure never show old rows.
        adapter.setResources((state as? FolderContentState.DONE)?.resources.orEmpty())
        // Branch order matters: loading and failure are checked before emptiness because both also
        // leave itemCount at 0.
        when {
            state is FolderContentState.LOADING_FOLDER_1ST_TIME -> emptyStateViewManager.showState(
                titleRes = -1,
                emptyStateAnimation = EmptyStateAnimation.LottieAnimation(R.raw.cloud_empty_state_folder_loading, true),
            )
            // Retry calls loadFolder again, which uses the current segment and whichever account
            // is selected at that moment.
            state is FolderContentState.FAILURE -> emptyStateViewManager.showState(
                titleRes = R.string.cloud_error_folder_loading,
                actionTextRes = R.string.cloud_retry,
                actionCallback = ::loadFolder,
            )
            // Reached only for DONE with no children.
            adapter.itemCount == 0 -> emptyStateViewManager.showState(
                titleRes = R.string.cloud_empty_folder_title,
                descriptionRes = R.string.cloud_empty_folder_description,
            )
            else -> {
                emptyStateViewManager.setVisible(false)
                // Applies the scroll position held for the current segment, if there is one, after
                // the adapter already has its rows.
                navigationManager.currentScrollPosition?.let {
                    (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it.position, it.offset)
                }
            }
        }
    }

    /**
     * resources is the whole current list. Only its media items are handed on together with the
     * clicked one.
     */
    private fun onResourceClicked(resource: Resource, resources: List<Resource>) {
        if (resource.isContainer) {
            val layoutManager = list.layoutManager as LinearLayoutManager
            val first = layoutManager.findFirstVisibleItemPosition()
            // Saves the first visible row and its top offset for the folder being left, before
            // going down. With no visible row, the position is -1 and the offset is 0, since
            // findViewByPosition returns null.
            navigationManager.currentScrollPosition = ScrollPosition(first, layoutManager.findViewByPosition(first)?.top ?: 0)
            navigationManager.goDown(NavigationSegment(resource))
            loadFolder()
        } else {
            component.resourceOpenerDecider.handleResource(
                resource,
                resources.filter { it.isMedia },
                parentResourceId = navigationManager.currentNavigationSegment.resource.resourceId,
                bypassMalwareDialog = false,
                fileOpenScreen = FileOpenScreen.FILES,
            )
        }
    }

    /**
     * An inner class, so row clicks can reach onResourceClicked and the fragment's component.
     */
    private inner class ResourceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var resources = emptyList<Resource>()

        /**
         * Replaces the whole list and redraws every row, with no diffing.
         */
        fun setResources(resources: List<Resource>) {
            this.resources = resources
            @Suppress("NotifyDataSetChanged")
            notifyDataSetChanged()
        }

        override fun getItemCount() = resources.size

        /**
         * A bare ViewHolder: each bind looks up the row's views again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cloud_item_resource, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val resource = resources[position]
            val name = holder.itemView.findViewById<TextView>(R.id.cloud_resource_name)
            name.text = resource.name
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (resource.isContainer) R.drawable.ic_folder else R.drawable.ic_mail_attachment, 0, 0, 0,
            )
            // The lambda reads the adapter's list when the click happens, not when the row was
            // bound.
            holder.itemView.setOnClickListener { onResourceClicked(resource, resources) }
            holder.itemView.setOnLongClickListener {
                // With no selected account the long press does nothing, but it is still consumed
                // by returning true.
                component.onlineStorageAccountManager.selectedAccountId?.let { SharingPickerActivity.start(requireContext(), it, resource) }
                true
            }
        }
    }
}
