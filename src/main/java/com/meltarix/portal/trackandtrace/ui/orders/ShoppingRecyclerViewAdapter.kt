/*
 * Presents a paged list of orders, mails and ads in a RecyclerView, with section header rows and
 * an optional trailing network-state row mixed in. Header rows come from a position-to-header map
 * kept beside the paged list, and getItem shifts each remaining position back by the number of
 * headers before it. getItemViewType picks a view holder kind from the item's class.
 * onBindViewHolder converts the item through OrderConverter and binds it. The adapter also serves
 * item uuids for tracking and header data for sticky headers, and it records ad indices on
 * submitList so invalidateAds can rebind them later.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.meltarix.portal.android.mail.mailutils.SectionHeader
import com.meltarix.portal.android.mail.trackandtrace.EmptyOrder
import com.meltarix.portal.android.mail.trackandtrace.Mail
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.OrderAdShippable
import com.meltarix.portal.android.mail.trackandtrace.OrderInboxAdItem
import com.meltarix.portal.android.mail.trackandtrace.OrderPibaAdItem
import com.meltarix.portal.android.mail.trackandtrace.OrderSectionHeader
import com.meltarix.portal.android.mail.trackandtrace.Shippable
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.android.mail.tracking.ItemUuidCallback
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.android.mail.tracking.TrackingDataCallback
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.databinding.MailListInboxItemBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListAttachmentView
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.adapter.CriteoInboxAdViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.GoogleInboxAdViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.MailListHeaderViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.MailListInboxAdViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.StickyHeaderInterface
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.trackandtrace.OrderConverter
import com.meltarix.portal.trackandtrace.ShoppingListItemClickType
import com.meltarix.portal.ui.utils.MailTimeFormatter
import de.web.mobile.android.mail.R
import kotlinx.coroutines.CoroutineDispatcher
import timber.log.Timber

/**
 * The adapter has three sources of rows: the paged list from PagedListAdapter,
 * mapOfOrdersSectionHeaderPositions and networkState. getItemCount, getItem and getItemViewType
 * must agree on how these three combine, so a change to one of them affects all the others.
 */
class ShoppingRecyclerViewAdapter(
    private val mailListItemActions: MailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val shipmentViewEventHandler: (uuid: String, trackingNumber: String, carrierCode: String) -> Unit,
    private val orderConverter: OrderConverter,
    private val showAttachmentInMailList: Boolean,
    private val attachmentClickListener: MailListAttachmentView.ClickListener,
    private val mailTimeFormatter: MailTimeFormatter,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val adLoaderWrapper: ProgrammaticInboxAdLoaderWrapper,
    private val itemClickCallback: ((model: ShoppingListItemClickType) -> Unit),
    private val retryCallback: () -> Unit
) : PagedListAdapter<Shippable, RecyclerView.ViewHolder>(DIFF_CALLBACK), ItemUuidCallback, TrackingDataCallback, StickyHeaderInterface {

    /**
     * Maps each TYPE_ constant to its layout and view holder, passing each holder only the
     * callbacks and helpers it needs. This must cover every value getItemViewType can return.
     */
    override fun onCreateViewHolder(root: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(root.context)
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_ORDER -> {
                val view = inflater.inflate(R.layout.shopping_item, root, false)
                viewHolder = ShoppingItemViewHolder(
                    view,
                    contactBadgeHelper,
                    shipmentViewEventHandler,
                    mailTimeFormatter,
                    itemClickCallback
                )
            }
            TYPE_NETWORK_STATE_ITEM -> {
                viewHolder = NetworkStateItemViewHolder.create(root, retryCallback)
            }

            TYPE_MAIL -> {
                val view = inflater.inflate(R.layout.mail_list_item, root, false)
                viewHolder = ShoppingListMailItemViewHolder(
                    view,
                    contactBadgeHelper,
                    showAttachmentInMailList,
                    attachmentClickListener,
                    itemClickCallback,
                    mailTimeFormatter
                )
            }

            TYPE_INBOX_AD -> {
                val inboxAdBinding = MailListInboxItemBinding.inflate(inflater, root, false)
                viewHolder = MailListInboxAdViewHolder(
                    inboxAdBinding,
                    mailListItemActions,
                    contactBadgeHelper,
                    itemClickCallback
                )
            }

            // A bare View with no content is used for rows that have nothing to show, such as
            // positions out of range, unknown items and ads that are neither Google nor Criteo.
            TYPE_EMPTY -> {
                val emptyView = View(root.context)
                viewHolder = EmptyItemViewHolder(emptyView)
            }

            TYPE_GOOGLE_AD -> {
                val googleAdView =
                    inflater.inflate(R.layout.mail_list_google_native_inbox_item, root, false)
                        as NativeAdView
                viewHolder =
                    GoogleInboxAdViewHolder(googleAdView, contactBadgeHelper, mailListItemActions)
            }

            TYPE_CRITEO_AD -> {
                val criteoView =
                    inflater.inflate(R.layout.mail_list_criteo_native_inbox_item, root, false)
                viewHolder =
                    CriteoInboxAdViewHolder(criteoView, mailListItemActions, backgroundDispatcher) {
                        itemClickCallback(ShoppingListItemClickType.OrderInboxAdClick(it))
                    }
            }

            TYPE_SECTION_HEADER -> {
                val mailListHeaderView = inflater.inflate(R.layout.mail_list_header_item, root, false)
                viewHolder = MailListHeaderViewHolder(mailListHeaderView)
            }

            else -> {
                // Reached only if getItemViewType returns a type with no branch here.
                throw IllegalArgumentException("Unknown view type $viewType")
            }
        }
        return viewHolder
    }

    /**
     * Headers count only when the paged list has items, so an empty list shows at most the
     * network-state row. For example, 8 paged items, 2 headers and a loading state give 8 + 2 + 1
     * = 11 rows.
     */
    override fun getItemCount(): Int {
        val networkStateRow = if (hasNetworkStateRow()) 1 else 0
        return ((if (super.getItemCount() > 0) super.getItemCount() + mapOfOrdersSectionHeaderPositions.size else 0)
            + networkStateRow)
    }


    /**
     * A header position becomes an OrderSectionHeader wrapper. Any other position is mapped back
     * into the paged list, and a null placeholder comes back as EmptyOrder.
     */
    override fun getItem(position: Int): Shippable? {
        if (mapOfOrdersSectionHeaderPositions.containsKey(position)) {
            return mapOfOrdersSectionHeaderPositions[position]?.let { OrderSectionHeader(it) }
                ?: EmptyOrder()
        } else {
            // Section headers before this position shift the index into the paged list
            val extraPosition =
                mapOfOrdersSectionHeaderPositions.asSequence().count { it.key <= position }
            // For example, with headers at 0 and 5, position 3 has one header before it and reads
            // paged index 2, while position 6 has two and reads index 4.
            return super.getItem(position - extraPosition) ?: EmptyOrder()
        }
    }

    /**
     * The range and network-row checks run before getItem, because the last row may be the
     * network-state row, which has no paged item.
     */
    override fun getItemViewType(position: Int): Int {

        return when {
            isPositionOutsideList(position) -> {
                TYPE_EMPTY
            }

            isNetworkStateItemAtPosition(position) -> {
                TYPE_NETWORK_STATE_ITEM
            }

            else -> when (getItem(position)) {
                is Mail -> {
                    TYPE_MAIL
                }

                is Order -> {
                    TYPE_ORDER
                }

                is OrderInboxAdItem -> {
                    TYPE_INBOX_AD
                }

                is OrderPibaAdItem -> {
                    // A PIBA ad item is split by its mailType into a Google or a Criteo holder.
                    // Any other mailType falls back to the empty row.
                    when {
                        MessageType.isGoogleAd((getItem(position) as OrderPibaAdItem).mailType) -> TYPE_GOOGLE_AD
                        MessageType.isCriteoAd((getItem(position) as OrderPibaAdItem).mailType) -> TYPE_CRITEO_AD
                        else -> TYPE_EMPTY
                    }
                }

                is OrderSectionHeader -> {
                    TYPE_SECTION_HEADER

                }

                else -> TYPE_EMPTY
            }
        }
    }

    private fun isPositionOutsideList(position: Int): Boolean {
        return ((position < 0) || (position >= itemCount))
    }

    /**
     * The network-state row is always the last row, and only while hasNetworkStateRow holds.
     */
    private fun isNetworkStateItemAtPosition(position: Int): Boolean {
        return ((position == itemCount - 1) && (hasNetworkStateRow()))
    }

    /**
     * After passing the list on, this records the paged-list indices of the PIBA ad items so
     * invalidateAds can rebind them. A null list leaves the old indices in place.
     */
    override fun submitList(pagedList: PagedList<Shippable>?, commitCallback: Runnable?) {
        super.submitList(pagedList, commitCallback)
        pagedList?.let {
            pibaAdsPositions.clear()
            pagedList.forEachIndexed { index, v ->
                if (v is OrderPibaAdItem) {
                    pibaAdsPositions.add(index)
                }
            }
        }
    }

    /**
     * Calls notifyItemChanged for each index recorded by the last non-null submitList, so those
     * rows are bound again.
     */
    fun invalidateAds() {
        pibaAdsPositions.forEach {
            notifyItemChanged(it)
        }
    }

    /**
     * Returns the orderId for orders and the mailUid for mails. Every other row, including the
     * network-state row, returns an empty string.
     */
    override fun getItemUuid(position: Int): String {
        Timber.v("getItemUuid %s", position)
        return when (getItemViewType(position)) {
            TYPE_NETWORK_STATE_ITEM -> ""
            TYPE_ORDER -> {
                (getItem(position) as? Order)?.orderId ?: return ""
            }
            TYPE_MAIL -> {
                (getItem(position) as? Mail)?.mailUid ?: return ""
            }

            else -> ""
        }

    }

    /**
     * The empty uuid from getItemUuid becomes null here, so only order and mail rows produce
     * OrderData.
     */
    override fun getTrackingData(position: Int): TrackingData? {
        val mailUuid = getItemUuid(position).takeIf { it.isNotEmpty() }
        return mailUuid?.let { TrackingData.OrderData(mailUuid) }
    }

    /**
     * The view-type filter leaves out headers, the network row and empty rows before the class
     * check. An inbox or PIBA ad is returned as its OrderAdShippable.
     */
    fun getShippableAtPosition(position: Int): Shippable? {
        val itemType = getItemViewType(position)
        if (itemType != TYPE_ORDER && itemType != TYPE_MAIL && itemType != TYPE_INBOX_AD && itemType != TYPE_GOOGLE_AD && itemType != TYPE_CRITEO_AD)
            return null
        val item = getItem(position)
        return when (item) {
            is Mail -> item
            is Order -> item
            is OrderAdShippable -> item
            else -> null
        }
    }

    /**
     * Only mail holders hold resources that need disposing when their view is reused.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is ShoppingListMailItemViewHolder -> {
                holder.disposeResources()
            }
        }
    }

    /**
     * Indices into the last submitted paged list, not adapter positions that include header rows.
     */
    private val pibaAdsPositions = mutableListOf<Int>()

    /**
     * Keyed by adapter position. Each entry is used once: createAnimationDetailsForPosition reads
     * it and then deletes it.
     */
    private val pendingContactBadgeAnimations = SparseBooleanArray()

    /**
     * Maps an adapter position, counted with headers included, to the header shown there. getItem
     * and getHeaderPositionForItem rely on it.
     */
    private var mapOfOrdersSectionHeaderPositions: Map<Int, SectionHeader> =
        emptyMap()

    /**
     * An equal map returns early, so rows are not removed and inserted again for no change.
     */
    fun updateMapOfSectionHeaders(mapOfSectionHeaderPositions: Map<Int, SectionHeader>) {
        if (mapOfOrdersSectionHeaderPositions == mapOfSectionHeaderPositions) return
        val oldHeaderPositions = mapOfOrdersSectionHeaderPositions.keys
        // The old map is emptied before the removals are notified, so getItemCount during those
        // callbacks already excludes the old header rows. The last row goes first, so each
        // position is still the row's own.
        mapOfOrdersSectionHeaderPositions = emptyMap()
        oldHeaderPositions.sortedDescending().forEach { position ->
            notifyItemRemoved(position)
        }
        // toMap copies the caller's map and keeps its order. Insertions then run in ascending
        // order, so each header's position already counts the headers inserted before it.
        mapOfOrdersSectionHeaderPositions = mapOfSectionHeaderPositions.toMap()
        mapOfOrdersSectionHeaderPositions.keys.sorted().forEach { position ->
            notifyItemInserted(position)
        }
    }

    private var networkState: NetworkState? = null

    /**
     * A null or LOADED state means no trailing row. Any other state shows one.
     */
    private fun hasNetworkStateRow(): Boolean {
        return (networkState != null) && (networkState != NetworkState.LOADED)
    }

    /**
     * The flag before and after the change decides whether to remove the row, insert it or update
     * it in place.
     */
    fun setNetworkState(newNetworkState: NetworkState?) {
        val previousNetworkState: NetworkState? = networkState
        val hadNetworkStateRow = hasNetworkStateRow()
        networkState = newNetworkState
        val hasNetworkStateRow = hasNetworkStateRow()

        if (hadNetworkStateRow != hasNetworkStateRow) {
            if (hadNetworkStateRow)
                // itemCount has already dropped by one here, so it equals the old last index. For
                // example, 10 items plus the row gives 11 rows, and the row at index 10 is
                // removed.
                notifyItemRemoved(itemCount)
            else
                notifyItemInserted(itemCount - 1)
        } else if (hasNetworkStateRow && previousNetworkState != newNetworkState) {
            // The row stays but shows a different state, so it is bound again with the new
            // networkState.
            notifyItemChanged(itemCount - 1)
        }

    }

    /**
     * Each branch reads the item again with getItem and converts it. Order and mail rows skip
     * binding when the cast fails, so a reused holder keeps its earlier content.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_ORDER -> {
                val order = getItem(position) as? Order
                if (order != null) {
                    val representation = orderConverter.convertOrderToRepresentation(order)
                    (viewHolder as ShoppingItemViewHolder).bind(representation)
                }
            }

            TYPE_NETWORK_STATE_ITEM -> (viewHolder as NetworkStateItemViewHolder).bindTo(
                networkState
            )

            TYPE_MAIL -> {
                val mail = getItem(position) as? Mail
                if (mail != null) {
                    val representation =
                        orderConverter.convertMailToRepresentation(mail, contactBadgeHelper)
                    (viewHolder as ShoppingListMailItemViewHolder).bind(representation)
                }
            }

            TYPE_INBOX_AD -> {
                val mailListItem = orderConverter.convertOrderAdShippableItemToMailListItem(
                    adLoaderWrapper,
                    getItem(position) as OrderAdShippable
                )
                // A null conversion leaves the holder unbound, and the pending badge animation for
                // this position is then not used up.
                mailListItem?.let {
                    val animationDetails = createAnimationDetailsForPosition(position)
                    (viewHolder as MailListInboxAdViewHolder).bind(it, animationDetails)
                }
            }

            // Unlike the inbox ad branch, the Criteo and Google holders are bound even when the
            // conversion returns null.
            TYPE_CRITEO_AD -> {
                val mailListItem = orderConverter.convertOrderAdShippableItemToMailListItem(
                    adLoaderWrapper,
                    getItem(position) as OrderAdShippable
                )
                (viewHolder as CriteoInboxAdViewHolder).bind(mailListItem)
            }

            TYPE_GOOGLE_AD -> {
                val mailListItem = orderConverter.convertOrderAdShippableItemToMailListItem(
                    adLoaderWrapper,
                    getItem(position) as OrderAdShippable
                )
                (viewHolder as GoogleInboxAdViewHolder).bind(mailListItem)
            }

            // The header title comes from the SectionHeader's string resource, resolved with the
            // title view's own context.
            TYPE_SECTION_HEADER -> {
                val header = getItem(position) as OrderSectionHeader
                (viewHolder as MailListHeaderViewHolder).title?.let { titleText ->
                    titleText.text = titleText.context?.let {
                        it.getString(
                            header.sectionHeader.stringId
                        )
                    }
                }
            }
        }
    }

    /**
     * Any pending entry for this position gives an animated badge with its stored selected state,
     * and is then removed so later binds do not animate again. Without an entry the badge is
     * neither animated nor selected.
     */
    private fun createAnimationDetailsForPosition(position: Int): ContactBadgeAnimationDetails {
        return if (pendingContactBadgeAnimations.indexOfKey(position) >= 0) {
            val animationDetails = ContactBadgeAnimationDetails(
                shouldAnimate = true,
                selected = pendingContactBadgeAnimations[position]
            )
            pendingContactBadgeAnimations.delete(position)
            animationDetails
        } else {
            ContactBadgeAnimationDetails(
                shouldAnimate = false,
                selected = false
            )
        }
    }

    /**
     * A header is any row whose getItem result is an OrderSectionHeader, which happens only at the
     * map's positions.
     */
    override fun isHeader(itemPosition: Int): Boolean {
        return (getItem(itemPosition) as? OrderSectionHeader) != null
    }

    /**
     * Returns -1 when no header lies at or before the position.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        if (mapOfOrdersSectionHeaderPositions.isEmpty()) {
            return -1
        }
        // lastOrNull takes the last matching key in the map's iteration order. This gives the
        // nearest header above only when the map was given with its keys in ascending order, for
        // example headers at 0 and 5 give 5 for item 7.
        return mapOfOrdersSectionHeaderPositions.keys.lastOrNull {
            it <= itemPosition
        } ?: -1
    }

    /**
     * Fills in the sticky header's title view the same way onBindViewHolder fills in a header row.
     * A position that is not a header leaves the view unchanged.
     */
    override fun bindHeaderData(context: Context, header: View, headerPosition: Int) {
        val orderSectionHeader = getItem(headerPosition) as? OrderSectionHeader
        if (orderSectionHeader != null) {
            val title = header.findViewById<TextView>(R.id.title)
            title.text = context.getString(orderSectionHeader.sectionHeader.stringId)
        }
    }
}

/**
 * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder. Each one must
 * stay unique.
 */
private const val TYPE_ORDER = 1
private const val TYPE_NETWORK_STATE_ITEM = 3
private const val TYPE_MAIL = 4
private const val TYPE_INBOX_AD = 5
private const val TYPE_EMPTY = 6
private const val TYPE_GOOGLE_AD = 7
private const val TYPE_CRITEO_AD = 8
private const val TYPE_SECTION_HEADER = 9

/**
 * areItemsTheSame checks newItem's type with "is" before comparing, so items of different classes
 * are never the same; DiffUtil asks areContentsTheSame only for items that are the same.
 */
val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Shippable>() {
    override fun areItemsTheSame(oldItem: Shippable, newItem: Shippable): Boolean {
        return when (oldItem::class) {
            Order::class -> newItem is Order && (oldItem as Order).orderId == newItem.orderId
            Mail::class -> newItem is Mail && (oldItem as Mail).mailUid == newItem.mailUid
            OrderInboxAdItem::class -> {
                newItem is OrderInboxAdItem && (oldItem as OrderInboxAdItem).order.orderId == newItem.order.orderId
            }
            OrderPibaAdItem::class -> {
                newItem is OrderPibaAdItem && (oldItem as OrderPibaAdItem).order?.orderId == newItem.order?.orderId
            }
            OrderSectionHeader::class -> {

                newItem is OrderSectionHeader && (oldItem as OrderSectionHeader).sectionHeader == newItem.sectionHeader
            }

            else -> oldItem === newItem
        }
    }

    // An order's contents are all its fields; a mail's contents count as equal whenever the uids
    // match, so a change in the fields of a mail with the same uid does not trigger a rebind.
    override fun areContentsTheSame(oldItem: Shippable, newItem: Shippable): Boolean {
        return when (oldItem::class) {
            // Orders compare by full equality, so any changed field causes a rebind.
            Order::class -> oldItem == newItem
            // The cast is made without checking, because DiffUtil asks only after areItemsTheSame,
            // which required newItem to be a Mail.
            Mail::class -> (oldItem as Mail).mailUid == (newItem as Mail).mailUid
            OrderInboxAdItem::class -> {
                // Ad items compare contents by their order's id, the same test as areItemsTheSame,
                // so a matched ad row is never rebound by the diff. invalidateAds is then the way
                // to refresh it.
                newItem is OrderInboxAdItem && (oldItem as OrderInboxAdItem).order.orderId == newItem.order.orderId
            }
            OrderPibaAdItem::class -> {
                newItem is OrderPibaAdItem && (oldItem as OrderPibaAdItem).order?.orderId == newItem.order?.orderId
            }
            OrderSectionHeader::class -> (oldItem as OrderSectionHeader).sectionHeader == (newItem as OrderSectionHeader).sectionHeader
            else -> oldItem === newItem
        }
    }
}
