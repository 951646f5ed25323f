/*
 * Gathers into one object the event streams that search code listens to: account changes and
 * selection, finished move operations, rename and empty-trash dialog results, network connectivity
 * and timeline changes. Each method holds no state and only hands back a stream from one injected
 * source. EventBus events are turned into Flowables by the converter, while the dialog buses, the
 * timeline bus and ReactiveNetwork give Observables. Callers pick and subscribe to the streams
 * they need, in any order.
 */
package com.meltarix.portal.android.onlinestorage.search

import android.content.Context

import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.meltarix.portal.android.onlinestorage.account.events.AccountSelectedEvent
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogResult
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation.MoveResourcesOperation

import io.reactivex.Flowable
import io.reactivex.Observable

class ContainerEvents(
    private val context: Context,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
    private val eventBusToRxJavaConverter: EventBusToRxJavaConverter,
    private val timelineAlteredEventBus: TimelineAlteredEventBus,
    private val confirmationDialogEventBus: ConfirmationDialogEventBus
) {
    fun accountChangesObservable(): Flowable<GenericAccountEvent> =
        eventBusToRxJavaConverter.observeEventBus(GenericAccountEvent::class.java)

    fun accountSelectedObservable(): Flowable<AccountSelectedEvent> =
        eventBusToRxJavaConverter.observeEventBus(AccountSelectedEvent::class.java)

    // only events of operations that change folder contents
    fun folderChangesObservable(): Flowable<OperationFinishedEvent> =
        eventBusToRxJavaConverter.observeEventBus(OperationFinishedEvent::class.java)
            .filter { it.operation is MoveResourcesOperation }

    /**
     * The tag is passed straight to the rename dialog bus, which picks the events returned for
     * that tag.
     */
    fun resourceRenameObservable(eventTag: String): Observable<ResourceNameDialogResult> =
        resourceNameDialogEventBus.getEvents(eventTag)

    /**
     * ReactiveNetwork emits a Connectivity value each time the device's network state changes.
     */
    fun internetConnectivityObservable(): Observable<Connectivity> =
        ReactiveNetwork.observeNetworkConnectivity(context)

    /**
     * Backed by a PublishSubject, so a subscriber sees only the posts made after it subscribes.
     */
    fun timelineAlteredObservable(): Observable<Any> =
        timelineAlteredEventBus.events

    /**
     * Empty-trash confirmations come from the generic confirmation dialog bus, selected by the
     * given tag.
     */
    fun emptyTrashObservable(eventTag: String): Observable<ConfirmationDialogFragment.ConfirmationDialogEvent> =
        confirmationDialogEventBus.getEvents(eventTag)
}
