package com.meltarix.portal.android.mail.trackandtrace.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModuleAdapter
import com.meltarix.portal.android.mail.trackandtrace.network.Filter
import java.util.concurrent.Executor

/**
 * Syncs an account's orders when its stored list turns out empty, and again on a retry after a
 * failure. The sync runs on the repository's executor, so neither the module adapter nor
 * [executor] is needed here.
 */
@Suppress("UNUSED_PARAMETER")
class GenericOrdersBoundaryCallback(
    private val accountUid: String,
    moduleAdapter: TrackAndTraceModuleAdapter,
    private val synchronise: (accountUid: String, filters: Set<Filter>) -> LiveData<NetworkState?>,
    val filters: () -> Set<Filter>,
    executor: Executor,
) : PagedList.BoundaryCallback<Shippable>() {

    /**
     * Holds the state of the latest load; every request adds itself as a source.
     */
    private val state = MediatorLiveData<NetworkState>()
    val networkState: LiveData<NetworkState> = state

    /**
     * Only an empty list starts a sync. Reaching the end of a loaded list loads nothing more.
     */
    override fun onZeroItemsLoaded() = load()

    fun helperRetry() {
        // A retry does nothing while a sync runs or after one succeeded, so it never starts a
        // second sync alongside the first.
        if (state.value?.status == Status.FAILED) load()
    }

    private fun load() {
        val request = synchronise(accountUid, filters())
        state.addSource(request) { requestState ->
            requestState ?: return@addSource
            // Null states are skipped, so the state keeps its last value.
            state.value = requestState
            // The request is dropped once it ends, so anything it emits later can't change the
            // state.
            if (requestState.status != Status.RUNNING) state.removeSource(request)
        }
    }
}
