package com.meltarix.portal.trackandtrace.ui.orders.viewmodel

import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceRepo
import com.meltarix.portal.android.mail.trackandtrace.network.AttachmentsFilter
import com.meltarix.portal.android.mail.trackandtrace.network.Filter
import com.meltarix.portal.android.mail.trackandtrace.network.UnreadFilter
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * An account's orders list: its paged orders, each page list handed on once the ads it places are
 * loaded, and the filters chosen, first those the list's arguments bring under [FILTERS].
 */
internal class ShoppingListViewModel(
    repo: TrackAndTraceRepo,
    accountId: Long,
    accountUid: String,
    filters: Set<OrderFilter>,
    val adLoaderWrapper: ProgrammaticInboxAdLoaderWrapper,
) : ViewModel() {

    /**
     * Starts as the arguments' filters; only setFilters changes it.
     */
    var filters = filters
        private set

    /**
     * The repo gets a function, not a set, so it reads the filters current at each load rather
     * than the ones at creation.
     */
    val listing = repo.getGenericOrders(accountId, accountUid) { networkFilters() }

    val pagedList = listing.pagedList.onEach {
        // Each page list goes on to collectors only after the ads for the account's orders have
        // loaded on the IO dispatcher.
        withContext(Dispatchers.IO) { adLoaderWrapper.load(repo.getOrderAds(accountUid).map { it.genericOrderId }) }
    }

    /**
     * Keeps the filters and syncs the orders with them.
     */
    fun setFilters(filters: Set<OrderFilter>) {
        this.filters = filters
        // The new filters replace the old ones and restart the sync with them.
        listing.refresh(networkFilters())
    }

    /**
     * No chosen filters give an empty set, so the orders are synced unfiltered.
     */
    private fun networkFilters(): Set<Filter> = filters.map {
        when (it) {
            OrderFilter.UNREAD -> UnreadFilter.UNREAD
            OrderFilter.ATTACHMENT -> AttachmentsFilter.ATTACHMENT
        }
    }.toSet()

    companion object {
        const val FILTERS = "ShoppingListViewModel.Filters"
    }
}
