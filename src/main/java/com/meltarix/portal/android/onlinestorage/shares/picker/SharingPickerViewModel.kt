/*
 * Holds the sharing picker's state as LiveData for the view. initialize() fixes the resource once,
 * picks the starting mode (folder link for containers, file otherwise) and the app lists, then
 * fetches the share. Every repository call goes through request(), which runs on an io thread,
 * delivers on the main thread and maps failures to one of two error kinds. A fetched or created
 * share becomes a ShareDetailModel, and in a link mode a missing share triggers one automatic
 * creation. App taps become single events the view acts on: sending the link, or sending the
 * downloaded file.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType as RequestErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository
import com.meltarix.portal.android.onlinestorage.shares.link.ShareInfo
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The picker's state: the resource's link share, the apps that take a link or the file, and which
 * of the two is sent. A folder only has a link. On the link tab a share is made for a resource
 * that has none, once; the create button makes one any time.
 */
class SharingPickerViewModel(
    private val compatibleApps: CompatibleApps,
    private val shareUrlConstructor: ShareUrlConstructor,
    private val shareExpirityDecider: ShareExpirityDecider,
    private val sharesRepository: SharesRepository,
    private val tracker: Tracker,
    resourceOpenerDecider: ResourceOpenerDecider,
) : ViewModel() {

    /**
     * Set only by the first initialize; reading it earlier throws.
     */
    lateinit var resource: Resource
        private set

    val shareDetailsLiveData = MutableLiveData<ShareDetailModel>()
    val compatibleAppsForLinkLiveData = MutableLiveData<List<PickerItem>>()
    val compatibleAppsForBinaryLiveData = MutableLiveData<List<PickerItem>>()
    val openShareDetailsLiveData = SingleLiveData<Resource>()
    /**
     * Set true by createShare. request's doFinally sets it false after every call, the plain fetch
     * included.
     */
    val canShowBlockingDialogLiveData = MutableLiveData<Boolean>()
    val sharingStateLiveData = MutableLiveData<SharingState>()
    val shareCreationErrorLiveData = SingleLiveData<ErrorType>()
    val launchActivityForSharingLinkLiveData = SingleLiveData<Pair<ShareDetailModel, PickerItem.AppItem>>()
    val animateSettingButtonLiveData = SingleLiveData<Unit>()
    val downloadForSharingBinaryLiveData = SingleLiveData<Pair<Resource, PickerItem.AppItem>>()
    val openResourceLiveData = resourceOpenerDecider.openState

    private val disposables = CompositeDisposable()
    /**
     * Limits the automatic creation to one try per view model, even after a failure or repeated
     * tab switches.
     */
    private var quickShareTried = false

    fun initialize(resource: Resource) {
        // The view model outlives configuration changes, so later calls are ignored whatever
        // resource they pass.
        if (this::resource.isInitialized) return
        this.resource = resource
        sharingStateLiveData.value = if (resource.isContainer) SharingState.SEND_FOLDER_LINK else SharingState.SEND_FILE
        compatibleAppsForLinkLiveData.value = compatibleApps.forLink()
        // Folders can't be sent as files, so they get no binary apps.
        compatibleAppsForBinaryLiveData.value = if (resource.isContainer) emptyList() else compatibleApps.forBinary(resource)
        refreshSharingState()
    }

    fun refreshSharingState() {
        // A failed fetch is reported on the same error event as a failed creation.
        request({ sharesRepository.getShare(resource) }, { share -> shareDetailsLiveData.value = detailsOf(share); maybeCreateAShare() })
    }

    /**
     * The quick share: on the link tab, a resource without a share gets one, once.
     */
    fun maybeCreateAShare() {
        // Nothing is decided until a fetch has filled the details.
        val details = shareDetailsLiveData.value ?: return
        // Example: in SEND_FILE mode no share is made. Switching to SEND_LINK with no share and no
        // earlier try creates one. SEND_FOLDER_LINK counts as a link mode.
        if (sharingStateLiveData.value != SharingState.SEND_FILE && !details.isShared && !quickShareTried) {
            // Set before the call, so a failed creation is not retried automatically.
            quickShareTried = true
            createShare()
        }
    }

    /**
     * Not limited by quickShareTried, and it doesn't check for an existing share.
     */
    fun onMakeShareableClicked() = createShare()

    fun onSettingsClicked() {
        openShareDetailsLiveData.setValue(resource)
    }

    /**
     * No quick share here, since file mode needs no link.
     */
    fun onSendFileModeSelected() = setState(SharingState.SEND_FILE)

    fun onSendLinkModeSelected() {
        setState(SharingState.SEND_LINK)
        // If the first fetch hasn't finished, this returns early, and refreshSharingState calls it
        // again on success.
        maybeCreateAShare()
    }

    fun onAppSupportingLinksSharingClicked(appItem: PickerItem.AppItem) {
        val details = shareDetailsLiveData.value ?: return
        // isExpired is null only without a share, which isShared already rules out. Taps on an
        // expired or missing link are silently ignored.
        if (details.isShared && details.isExpired != true) {
            launchActivityForSharingLinkLiveData.setValue(details to appItem)
        }
    }

    fun onAppSupportingLinksSharingBinaryClicked(appItem: PickerItem.AppItem) {
        // Needs no share and no mode check; the resource and app are only posted for the view.
        downloadForSharingBinaryLiveData.setValue(resource to appItem)
    }

    private fun setState(state: SharingState) {
        // Observers are not notified again when the mode is unchanged.
        if (sharingStateLiveData.value != state) {
            sharingStateLiveData.value = state
        }
    }

    private fun createShare() {
        // The blocking dialog is shown now and hidden by request's doFinally on success or
        // failure.
        canShowBlockingDialogLiveData.value = true
        // Tracking, the details update and the button animation happen only on success.
        request({ sharesRepository.createShare(resource) }) { share ->
            tracker.callTracker(TrackerSection.SHARE_LINK_CREATED)
            shareDetailsLiveData.value = detailsOf(share)
            animateSettingButtonLiveData.setValue(Unit)
        }
    }

    /**
     * call may return null (no share), which RxJava can't emit. The value is boxed in Optional and
     * unwrapped before onResult.
     */
    private fun <T : Any> request(call: () -> T?, onResult: (T?) -> Unit) {
        disposables.add(
            Single.fromCallable { Optional(call()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { canShowBlockingDialogLiveData.value = false }
                .subscribe({ onResult(it.value) }) { error ->
                    val offline = (error as? SmartDriveException)?.errorType == RequestErrorType.GENERAL_NETWORK_CONNECTION_ERROR
                    // Only GENERAL_NETWORK_CONNECTION_ERROR, which SharesRepository throws when
                    // offline, counts as no internet. Any other error, NOT_AUTHORIZED included,
                    // becomes LINK_CREATION_FAILED.
                    shareCreationErrorLiveData.setValue(if (offline) ErrorType.NO_INTERNET_CONNECTION else ErrorType.LINK_CREATION_FAILED)
                },
        )
    }

    /**
     * A null share leaves the URL, expiry flag, writable and expiration null, with isShared false.
     * A share with expiration -1 gets isExpired false.
     */
    private fun detailsOf(share: ShareInfo?) = ShareDetailModel(
        resource.name,
        share?.let { shareUrlConstructor.constructShareUrl(it.shareHash) },
        share != null,
        share?.let { shareExpirityDecider.isExpired(it.expiration) },
        share?.writable,
        share?.expiration,
    )

    override fun onCleared() {
        // Disposes running requests, so no callback writes LiveData after the view model is
        // cleared.
        disposables.clear()
    }

    private class Optional<T>(val value: T?)

    /**
     * The resource's link share as the picker shows it; expiration -1 is none.
     */
    data class ShareDetailModel(
        val name: String,
        val shareUrl: String?,
        val isShared: Boolean,
        val isExpired: Boolean?,
        val writable: Boolean?,
        val expiration: Long?,
    )

    /**
     * SEND_FOLDER_LINK is set only in initialize for containers; choosing the link tab sets
     * SEND_LINK.
     */
    enum class SharingState {
        SEND_FILE,
        SEND_LINK,
        SEND_FOLDER_LINK,
    }

    /**
     * The two failure kinds shown to the user, separate from the request layer's ErrorType.
     */
    enum class ErrorType {
        LINK_CREATION_FAILED,
        NO_INTERNET_CONNECTION,
    }
}
