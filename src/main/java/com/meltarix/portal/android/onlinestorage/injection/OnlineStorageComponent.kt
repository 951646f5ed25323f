/*
 * Builds the online storage's services from the host's Context, HostApi, OkHttpClient and
 * CloudAppMonProxy and hands them out as properties, factory functions and inject overloads.
 * Properties without by lazy are created once, in declaration order, when the component is
 * constructed. The by-lazy ones are built on first read and then kept, so every consumer shares
 * one NetworkUtils, account manager, Tracker and pair of event buses. The get functions build a
 * new object on each call around those shared ones. The inject overloads fill the fields of a
 * service, fragment or receiver, which has to call them before it uses those fields.
 */
package com.meltarix.portal.android.onlinestorage.injection

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.appmon.CloudAppMonProxy
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpener
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.FileHandler
import com.meltarix.portal.android.onlinestorage.search.ContainerEvents
import com.meltarix.portal.android.onlinestorage.search.EventBusToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.search.TimelineAlteredEventBus
import com.meltarix.portal.android.onlinestorage.service.DownloadService
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService
import com.meltarix.portal.android.onlinestorage.service.QueueWorkerService_MembersInjector
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository
import com.meltarix.portal.android.onlinestorage.shares.picker.CompatibleApps
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerAdapter
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerDialogFragment
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerViewModelFactory_Factory
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper
import com.meltarix.portal.android.onlinestorage.transfer.notification.NotificationCancelReceiver
import com.meltarix.portal.android.onlinestorage.transfer.notification.NotificationCancelReceiver_MembersInjector
import com.meltarix.portal.android.onlinestorage.utils.FileUtilsWrapper
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils
import com.meltarix.portal.android.onlinestorage.utils.ResourceHelperWrapper
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import javax.inject.Provider
import okhttp3.OkHttpClient

/**
 * The online storage's object graph, written by hand in place of Dagger's.
 */
class OnlineStorageComponent(
    val context: Context,
    hostApi: HostApi,
    okHttpClient: OkHttpClient,
    private val cloudAppMonProxy: CloudAppMonProxy,
) {
    val networkUtils = NetworkUtils(context)

    val onlineStorageAccountManager = OnlineStorageAccountManager(context, hostApi, okHttpClient)

    val tracker = Tracker()

    /**
     * Built on first read rather than at construction; Kotlin's default lazy is synchronized, so
     * concurrent first reads still yield one decider, and its FileUtilsWrapper,
     * ResourceHelperWrapper and launcher are made once with it.
     */
    val resourceOpenerDecider by lazy {
        ResourceOpenerDecider(
            context, networkUtils, onlineStorageAccountManager, FileUtilsWrapper(), ResourceHelperWrapper(),
            DownloadService.DownloadServiceLauncher(),
        )
    }

    /**
     * cloudAppMonProxy is kept as a private property because this block runs after construction,
     * when plain constructor parameters are gone; the CancellableExecutor is created once,
     * together with the single helper.
     */
    val transferHelper by lazy { TransferHelper(context, CancellableExecutor(), onlineStorageAccountManager, cloudAppMonProxy) }

    val resourceNameDialogEventBus = ResourceNameDialogEventBus()

    val timelineAlteredEventBus = TimelineAlteredEventBus()

    /**
     * Each call gives a new ResourceOpener and CloudSnackbar around the shared tracker.
     */
    fun getResourceOpener() = ResourceOpener(CloudSnackbar(), tracker)

    /**
     * Each ContainerEvents gets its own converter and ConfirmationDialogEventBus, but the
     * name-dialog and timeline buses are the same instances for every call.
     */
    fun getContainerEvents() =
        ContainerEvents(context, resourceNameDialogEventBus, EventBusToRxJavaConverter(), timelineAlteredEventBus, ConfirmationDialogEventBus())

    fun inject(service: QueueWorkerService) {
        // Each Provider returns the same shared instance on every get, so the service receives the
        // component's own objects.
        QueueWorkerService_MembersInjector.create(Provider { networkUtils }, Provider { onlineStorageAccountManager })
            .injectMembers(service)
    }

    fun inject(service: DownloadService) {
        service.onlineStorageAccountManager = onlineStorageAccountManager
    }

    val sharesRepository by lazy { SharesRepository(onlineStorageAccountManager, networkUtils) }

    val shareUrlConstructor = ShareUrlConstructor(context)

    val shareLabelsProvider = ShareLabelsProvider()

    /**
     * Each picker gets its own FileHandler, view-model factory and two separate adapters, one per
     * list, while the labels provider and tracker are the shared ones.
     */
    fun inject(picker: SharingPickerDialogFragment) {
        picker.fileHandler = FileHandler(onlineStorageAccountManager)
        picker.labelsProvider = shareLabelsProvider
        picker.tracker = tracker
        // get builds the factory at once; the CompatibleApps and ShareExpirityDecider Providers
        // make a new object per get, while reading sharesRepository or resourceOpenerDecider
        // through theirs builds those lazies on first use.
        picker.viewModelFactory = SharingPickerViewModelFactory_Factory.create(
            Provider { CompatibleApps(context) }, Provider { shareUrlConstructor }, Provider { ShareExpirityDecider() },
            Provider { sharesRepository }, Provider { tracker }, Provider { resourceOpenerDecider },
        ).get()
        picker.appsListAdapter = SharingPickerAdapter()
        picker.appsListForBinaryAdapter = SharingPickerAdapter()
    }

    fun inject(receiver: NotificationCancelReceiver) {
        NotificationCancelReceiver_MembersInjector.create(Provider { tracker }).injectMembers(receiver)
    }
}
