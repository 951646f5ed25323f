/*
 * Shows a bottom sheet that shares one resource either as a file sent to another app or as a share
 * link, and finishes the host activity once sharing is handed off or the sheet is dismissed. The
 * fragment reads the account and resource from its arguments, registers observers on
 * SharingPickerViewModel and then calls initialize. From then on the view model drives the UI
 * through LiveData, while clicks and tab changes are forwarded back to it. Two
 * SharingPickerAdapter fields feed a single RecyclerView, and the file and link tab handlers swap
 * between them. Several paths launch another app through PickerItemActivityLauncher and then
 * finish the activity.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.OpenResourceState
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.DelayedProgressDialogStarter
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.InternetConnectionChecker
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.glide.CachingGlideUrl
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ThumbnailUtils
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.FileMode
import com.meltarix.portal.android.onlinestorage.utils.ui.IconHelper
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast
import timber.log.Timber
import java.util.Locale
import javax.inject.Inject

class SharingPickerDialogFragment : BottomSheetDialogFragment(), OnEnterAnimationCompleteListener {
    companion object {
        private const val RESOURCE_KEY = "RESOURCE_ID"
        private const val ACCOUNT_ID_KEY = "ACCOUNT_ID_KEY"

        /**
         * Only way the arguments get set; onCreate unwraps both parcelables with !!, so a fragment
         * built without this factory method throws on creation.
         */
        fun newInstance(
            accountId: AccountId,
            resource: Resource,
        ): SharingPickerDialogFragment {
            val sharingPicker = SharingPickerDialogFragment()
            val args = Bundle()
            args.putParcelable(RESOURCE_KEY, resource)
            args.putParcelable(ACCOUNT_ID_KEY, accountId)
            sharingPicker.arguments = args
            return sharingPicker
        }
    }

    /**
     * The factory lambda runs on first access of viewModel, which happens in onViewCreated, after
     * onCreate has injected viewModelFactory; touching viewModel before injection would hit an
     * uninitialized lateinit.
     */
    private val viewModel: SharingPickerViewModel by viewModels { viewModelFactory }

    /**
     * All these views are looked up by id on first access and cached, so they may only be read
     * once the fragment view exists, from onViewCreated onward.
     */
    private val expiredIndicator: ImageView by lazyBindView(R.id.ic_expired_indicator)
    private val thumbnail: ImageView by lazyBindView(R.id.ic_thumb)
    private val btnSettings: ImageView by lazyBindView(R.id.btn_settings)
    private val btnLink: View by lazyBindView(R.id.btn_link)
    private val btnCreateLink: View by lazyBindView(R.id.btn_create_link)
    private val copy: ImageView by lazyBindView(R.id.ic_copy)
    private val name: TextView by lazyBindView(R.id.tv_name)
    private val link: TextView by lazyBindView(R.id.tv_link)
    private val linkTitle: TextView by lazyBindView(R.id.tv_link_title)
    private val tvTitle: TextView by lazyBindView(R.id.tv_title)
    private val tabLayout: TabLayout by lazyBindView(R.id.cloud_sharing_picker_tab_layout)
    private val rvAppsList: RecyclerView by lazyBindView(R.id.rv_apps_list)

    /**
     * Created in initViews together with connectionChecker; both need the fragment's child
     * fragment manager or view, so they can't be built before onViewCreated.
     */
    private lateinit var delayedProgressDialogStarter: DelayedProgressDialogStarter

    @Inject
    internal lateinit var fileHandler: FileHandler
    @Inject
    internal lateinit var labelsProvider: ShareLabelsProvider
    @Inject
    internal lateinit var tracker: Tracker

    private lateinit var connectionChecker: InternetConnectionChecker

    @Inject
    internal lateinit var viewModelFactory: SharingPickerViewModelFactory

    /**
     * The link adapter is attached first in setupAppsList; onFileTabSelected swaps in the binary
     * adapter and onLinkTabSelected swaps back.
     */
    @Inject
    internal lateinit var appsListAdapter: SharingPickerAdapter
    @Inject
    internal lateinit var appsListForBinaryAdapter: SharingPickerAdapter

    private lateinit var resource: Resource

    private lateinit var accountId: AccountId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come first because the viewModel delegate and the handlers below read
        // the injected fields.
        ComponentProvider.getApplicationComponent().inject(this)
        accountId = requireArguments().getParcelable(ACCOUNT_ID_KEY)!!
        resource = requireArguments().getParcelable(RESOURCE_KEY)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.cloud_fragment_sharing_picker, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before initViewModel, because the observers call handlers that use
        // delayedProgressDialogStarter and connectionChecker.
        initViews()

        initViewModel()
        setupAppsList()
        loadThumbnail()
    }

    override fun onStart() {
        super.onStart()
        // In landscape the sheet is forced fully open; the fragment view's parent is the bottom
        // sheet container that BottomSheetBehavior is attached to.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val bottomSheet = requireView().parent as View
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onEnterAnimationCompleted() {
        animateSettingsIcon()
    }

    override fun onResume() {
        super.onResume()

        // only try to create a share while the activity is not finishing
        if (!requireActivity().isFinishing) {
            viewModel.maybeCreateAShare()
        }
    }

    private fun initViewModel() {
        // Observers are bound to viewLifecycleOwner so they stop when the view is destroyed and
        // are re-registered if it is recreated.
        viewModel.shareDetailsLiveData.observe(viewLifecycleOwner) {
            handleShareDetails(it)
        }
        viewModel.compatibleAppsForLinkLiveData.observe(viewLifecycleOwner) {
            appsListAdapter.setItems(it)
        }
        viewModel.compatibleAppsForBinaryLiveData.observe(viewLifecycleOwner) {
            appsListForBinaryAdapter.setItems(it)
        }
        viewModel.openShareDetailsLiveData.observe(viewLifecycleOwner) {
            handleOpenShareDetails(it)
        }
        viewModel.canShowBlockingDialogLiveData.observe(viewLifecycleOwner) {
            handleCanShowBlocking(it)
        }
        viewModel.sharingStateLiveData.observe(viewLifecycleOwner) {
            handleSharingState(it)
        }
        viewModel.shareCreationErrorLiveData.observe(viewLifecycleOwner) {
            handleShareCreationError(it)
        }
        viewModel.launchActivityForSharingLinkLiveData.observe(viewLifecycleOwner) { (shareDetailModel, appItem) ->
            handleLaunchActivityForSharingLink(shareDetailModel, appItem)
        }
        viewModel.animateSettingButtonLiveData.observe(viewLifecycleOwner) {
            animateSettingsIcon()
        }
        viewModel.downloadForSharingBinaryLiveData.observe(viewLifecycleOwner) { (resource, appItem) ->
            handleDownloadForSharingBinary(resource, appItem)
        }
        viewModel.openResourceLiveData.observe(viewLifecycleOwner) {
            // The event wrapper hands out its content only once, so a re-delivered value after the
            // view is recreated does not launch the export a second time.
            it?.contentIfNotHandled?.apply {
                handleOpenResourceAction(this)
            }
        }

        // Called last so that every observer is already registered when the view model starts
        // publishing values.
        viewModel.initialize(resource)
    }

    private fun handleOpenShareDetails(resourceToOpen: Resource) {
        if (connectionChecker.performConnectionStateCheckAndShowSnackbar()) {
            // The request code 17 is matched again in onActivityResult; without a connection only
            // the snackbar is shown and nothing opens.
            ShareDetailActivity.startShareDetailActivityForResult(this, resourceToOpen, 17)
        }
    }

    private fun handleLaunchActivityForSharingLink(
        shareDetailModel: SharingPickerViewModel.ShareDetailModel,
        appItem: PickerItem.AppItem,
    ) {
        tracker.callTracker(TrackerSection.ITEM_SHARE_LINK)
        val shareText =
            if (appItem.className.lowercase(Locale.US).contains("clipboard")) {
                shareDetailModel.shareUrl!!
            } else {
                getShareIntentMessage(shareDetailModel)
            }

        PickerItemActivityLauncher.launchActivityForSharingLink(requireContext(), appItem, shareText)
        // The link has been handed to the other app, so the picker's host activity is closed.
        requireActivity().finish()
    }

    private fun handleShareCreationError(errorType: SharingPickerViewModel.ErrorType) {
        // Only LINK_CREATION_FAILED gets its own message; every other error type shows the
        // no-internet toast.
        when (errorType) {
            SharingPickerViewModel.ErrorType.LINK_CREATION_FAILED -> {
                StyledToast.make(
                    requireActivity(),
                    getString(R.string.cloud_quick_share_failed),
                    Toast.LENGTH_LONG,
                ).show()
            }

            else -> {
                StyledToast.make(
                    requireActivity(),
                    getString(R.string.cloud_no_internet_connection),
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }

    private fun handleSharingState(sharingState: SharingPickerViewModel.SharingState) {
        // Tracks the mode and switches the UI to the matching tab; the two link states share one
        // branch, and any other state leaves the UI unchanged.
        when (sharingState) {
            SharingPickerViewModel.SharingState.SEND_FILE -> {
                tracker.callTracker(TrackerSection.PI_SHARE_FILE)
                onFileTabSelected()
            }
            SharingPickerViewModel.SharingState.SEND_LINK,
            SharingPickerViewModel.SharingState.SEND_FOLDER_LINK,
            -> {
                tracker.callTracker(TrackerSection.PI_SHARE_LINK)
                onLinkTabSelected()
            }
            else -> {
                // NOOP
            }
        }
    }

    private fun handleCanShowBlocking(showBlockingDialog: Boolean) {
        // true schedules the progress dialog with a delay and false cancels it; handleShareDetails
        // also cancels it once details arrive.
        if (showBlockingDialog) {
            delayedProgressDialogStarter.showDelayed(resources)
        } else {
            delayedProgressDialogStarter.cancel()
        }
    }

    private fun handleOpenResourceAction(shareIntent: OpenResourceState) {
        // Only LaunchShareIntent states are acted on; other OpenResourceState values are ignored
        // here.
        if (shareIntent is OpenResourceState.LaunchShareIntent) {
            openLaunchActivityForFileExport(shareIntent)
        }
    }

    private fun handleDownloadForSharingBinary(
        resource: Resource,
        appItem: PickerItem.AppItem,
    ) {
        tracker.callTracker(TrackerSection.ITEM_SHARE_FILE)

        // A local copy lets the export launch at once and finish the activity; otherwise a
        // download in MODE_SHARE is started with the target app's component, provided a connection
        // exists.
        if (fileHandler.isAlreadyDownloaded(resource)) {
            openLaunchActivityForFileExport(
                OpenResourceState.LaunchShareIntent(
                    viewModel.resource,
                    ComponentName(
                        appItem.packageName,
                        appItem.className,
                    ),
                    accountId,
                ),
            )
            requireActivity().finish()
        } else {
            if (connectionChecker.performConnectionStateCheckAndShowSnackbar()) {
                fileHandler.downloadResourceWithFragment(
                    requireActivity(),
                    resource,
                    fileMode = FileMode.MODE_SHARE,
                    componentName = ComponentName(appItem.packageName, appItem.className),
                )
            }
        }
    }

    private fun handleShareDetails(shareDetailModel: SharingPickerViewModel.ShareDetailModel) {
        // Re-applies the current tab so the buttons, expired indicator and list dimming reflect
        // the new isShared and isExpired values; the tab methods read shareDetailsLiveData.value,
        // which already holds this model.
        if (viewModel.sharingStateLiveData.value == SharingPickerViewModel.SharingState.SEND_FILE) {
            onFileTabSelected()
        } else {
            onLinkTabSelected()
        }
        name.text = shareDetailModel.name
        link.text = shareDetailModel.shareUrl
        // A null isExpired counts as not expired.
        setExpiredState(shareDetailModel.isExpired == true)
        delayedProgressDialogStarter.cancel()
    }

    private fun openLaunchActivityForFileExport(openResourceState: OpenResourceState.LaunchShareIntent) {
        val context = requireContext()
        PickerItemActivityLauncher.launchActivityForFileExport(
            context,
            openResourceState.componentName,
            openResourceState.selectedResource,
            openResourceState.accountId,
        )
        // Every export path ends the host activity once the target app has been started.
        requireActivity().finish()
    }

    private fun setExpiredState(expired: Boolean) {
        // An expired link keeps its row visible but dims it to half opacity.
        val alpha = if (expired) 0.5f else 1f
        link.alpha = alpha
        linkTitle.alpha = alpha
        copy.alpha = alpha
    }

    private fun showCorrectShareButton(isShared: Boolean) {
        // Exactly one of the two link buttons is visible: the existing-link button when shared,
        // the create-link button when not.
        if (isShared) {
            btnLink.visibility = View.VISIBLE
            btnCreateLink.visibility = View.GONE
        } else {
            btnLink.visibility = View.GONE
            btnCreateLink.visibility = View.VISIBLE
        }
    }

    private fun hintAppListBeingSelectable(selectable: Boolean) {
        // Only a visual cue: the click listeners stay set, so a dimmed list still forwards clicks
        // to the view model.
        rvAppsList.alpha = if (selectable) 1f else 0.4f
    }

    private fun loadThumbnail() {
        val glide = Glide.with(this)
        // The thumbnail is requested at the pixel size of the thumb view, and the same size is
        // passed to CachingGlideUrl.
        val size = resources.getDimensionPixelSize(R.dimen.cloud_file_thumb_size)
        val thumbUrl = ThumbnailUtils.buildThumbnailUrl(resource, size)
        val thumbGlideUrl =
            thumbUrl?.let {
                CachingGlideUrl(
                    HeaderProvider(requireContext()),
                    thumbUrl,
                    size,
                )
            }
        glide.load(thumbGlideUrl)
            .placeholder(getResourceIconDrawable())
            .transform(
                CenterCrop(),
                RoundedCorners(
                    DeviceUtils.dpToPx(
                        requireContext(),
                        4f,
                    ),
                ),
            )
            .into(thumbnail)
    }

    private fun getResourceIconDrawable(): Drawable? {
        val iconRes =
            if (resource.isContainer) {
                R.drawable.cloud_ic_thumb_folder_selectable
            } else {
                IconHelper.getFileIconRes(resource.name, resource.mimeType)
            }

        return AppCompatResources.getDrawable(requireContext(), iconRes)
    }

    private fun initViews() {
        delayedProgressDialogStarter = DelayedProgressDialogStarter(childFragmentManager)
        // view is the fragment's freshly created root view here, since initViews runs from
        // onViewCreated.
        connectionChecker = InternetConnectionChecker(view)
        btnSettings.setOnClickListener { viewModel.onSettingsClicked() }
        btnCreateLink.setOnClickListener { viewModel.onMakeShareableClicked() }
        initializeTabLayout()
        link.setOnClickListener { copyToClipboard() }
        copy.setOnClickListener { copyToClipboard() }
        setSettingsAnimatedVectorDrawableRes(R.drawable.cloud_ic_settings_animated)
    }

    private fun initializeTabLayout() {
        // Containers can only be shared as a link, so the file/link tabs are hidden for them.
        if (resource.isContainer) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // Tab 0 is file mode and any other position is link mode. Programmatic
                        // select() calls in the tab methods reach this callback only when the
                        // selected tab actually changes; reselection is ignored, which keeps those
                        // calls from repeating.
                        if (tab.position == 0) {
                            viewModel.onSendFileModeSelected()
                        } else {
                            viewModel.onSendLinkModeSelected()
                            animateSettingsIcon()
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {}

                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                },
            )
        }
    }

    private fun copyToClipboard() {
        val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies whatever URL the latest share details hold; the clip has no label.
        val clip = ClipData.newPlainText(null, viewModel.shareDetailsLiveData.value?.shareUrl)
        cm.setPrimaryClip(clip)
        StyledToast.make(requireActivity(), R.string.cloud_sharing_url_copied, Toast.LENGTH_SHORT).show()
        tracker.callTracker(TrackerSection.SHARE_LINK_CLICKED)
    }

    private fun setupAppsList() {
        appsListAdapter.setOnPickerItemClickListener(
            object : OnPickerItemClickListener {
                override fun onPickerItemClicked(pickerItem: PickerItem.AppItem) {
                    viewModel.onAppSupportingLinksSharingClicked(pickerItem)
                }
            },
        )

        appsListForBinaryAdapter.setOnPickerItemClickListener(
            object : OnPickerItemClickListener {
                override fun onPickerItemClicked(pickerItem: PickerItem.AppItem) {
                    viewModel.onAppSupportingLinksSharingBinaryClicked(pickerItem)
                }
            },
        )
        // Four columns per row. Every item of view type 1 spans all four, so with three app items
        // followed by a type-1 item, the type-1 item starts a new row.
        val gridLayoutManager = GridLayoutManager(requireContext(), 4)
        gridLayoutManager.spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // items of view type 1 take the whole row
                    return if (rvAppsList.adapter!!.getItemViewType(position) == 1) {
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
        rvAppsList.setHasFixedSize(true)
        rvAppsList.layoutManager = gridLayoutManager
        rvAppsList.adapter = appsListAdapter
    }

    private fun setSettingsAnimatedVectorDrawableRes(
        @DrawableRes animatedVectorDrawableRes: Int,
    ) {
        // Setting a new drawable resets any running animation; !! throws if the resource can't be
        // inflated as an animated vector.
        val drawable =
            AnimatedVectorDrawableCompat.create(
                btnSettings.context,
                animatedVectorDrawableRes,
            )!!
        btnSettings.setImageDrawable(drawable)
    }

    private fun animateSettingsIcon() {
        // Does nothing unless the current icon is an animated vector drawable; each call restarts
        // the animation once.
        val drawable = btnSettings.drawable
        if (drawable is AnimatedVectorDrawableCompat) {
            drawable.start()
        }
    }

    private fun onLinkTabSelected() {
        // Missing share details count as not shared and not expired.
        val isShared = viewModel.shareDetailsLiveData.value?.isShared ?: false
        val isExpired = viewModel.shareDetailsLiveData.value?.isExpired ?: false
        if (resource.isContainer) {
            tvTitle.setText(R.string.cloud_share_folder_link_description)
        } else {
            tvTitle.setText(R.string.cloud_share_link_description)
        }
        // INVISIBLE rather than GONE keeps the settings button's space in the layout.
        btnSettings.visibility =
            if (isShared) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        // Example: shared and expired shows the indicator, the error settings icon and a 0.4 alpha
        // list; not shared hides the settings button and the indicator, shows the create-link
        // button and also dims the list.
        val showExpired = isShared && isExpired
        expiredIndicator.visibility =
            if (showExpired) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        setSettingsAnimatedVectorDrawableRes(
            if (showExpired) {
                R.drawable.cloud_ic_settings_error_animated
            } else {
                R.drawable.cloud_ic_settings_animated
            },
        )
        showCorrectShareButton(isShared)
        // true tells swapAdapter to remove and recycle the current item views, so views from the
        // other adapter are not reused.
        rvAppsList.swapAdapter(appsListAdapter, true)
        hintAppListBeingSelectable(!isExpired && isShared)
        // Keeps the tab strip in step when the state change came from the view model rather than a
        // tap.
        tabLayout.getTabAt(1)?.select()
    }

    private fun onFileTabSelected() {
        tvTitle.setText(R.string.cloud_share_file_description)
        btnSettings.visibility = View.INVISIBLE
        expiredIndicator.visibility = View.INVISIBLE
        // File mode needs no link, so both link buttons are gone and the list is always fully
        // selectable.
        hideShareButton()
        rvAppsList.swapAdapter(appsListForBinaryAdapter, true)
        hintAppListBeingSelectable(true)
        tabLayout.getTabAt(0)?.select()
    }

    private fun hideShareButton() {
        btnLink.visibility = View.GONE
        btnCreateLink.visibility = View.GONE
    }

    private fun getShareIntentMessage(shareDetailModel: SharingPickerViewModel.ShareDetailModel): String {
        val branding = resources.getString(R.string.cloud_app_name_branded)
        // Format arguments in order: resource name, branded app name, URL, writable note and
        // expiration note.
        return resources.getString(
            R.string.cloud_sharing_share_url_text,
            shareDetailModel.name,
            branding,
            shareDetailModel.shareUrl,
            if (shareDetailModel.writable == true) {
                getString(R.string.cloud_sharing_share_writable_text)
            } else {
                ""
            },
            if (shareDetailModel.expiration == -1L) {
                ""
            } else {
                getString(
                    R.string.cloud_sharing_share_expiration_text,
                    labelsProvider.getShareExpirationDateText(shareDetailModel.expiration!!),
                )
            },
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val activity = activity
        // Dismissing the sheet ends the host activity, except during a configuration change, where
        // the activity is recreated with the fragment rather than closed.
        if (activity != null && !activity.isChangingConfigurations) {
            activity.finish()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (requestCode == 17) {
            // A result code of 2 from the share detail screen closes the host activity; any other
            // result reloads the sharing state so the sheet reflects changes made there.
            if (resultCode == 2) {
                activity?.finish()
            } else {
                viewModel.refreshSharingState()
            }
        } else {
            Timber.w("bad activity result")
        }
    }
}

// Looks up a view of the fragment's layout on first access
fun <T : View> Fragment.lazyBindView(
    @IdRes id: Int,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.NONE,
) = lazy(mode) { requireView().findViewById<T>(id) }
