/*
 * Backs the mail list RecyclerView: it turns each mail list update into one flat list of rows,
 * lets ListAdapter diff it, and binds each row to a view holder chosen by the item's class.
 * updateMails stores the mail list and folder meta info, builds the rows (One Inbox folders,
 * empty-folder header, list items, footer, then section headers) and submits them; mail,
 * empty-folder, expire-days and folder rows read that stored state when they bind, so updateMails
 * must run before they are bound. getItemViewType maps item classes to the companion constants,
 * and onCreateViewHolder and onBindViewHolder switch on the same constants. Selection state is
 * saved per position at bind time so the next bind of that row can animate its contact badge. The
 * adapter also answers tracking callbacks (uuid, trusted-mail and PGA data) and sticky-header
 * queries from the positions where section headers were inserted.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.google.android.gms.ads.nativead.NativeAdView
import com.meltarix.portal.android.mail.draftsync.helper.AddressParser
import com.meltarix.portal.android.mail.mailutils.SectionHeader
import com.meltarix.portal.android.mail.mailutils.withSectionHeaders
import com.meltarix.portal.android.mail.tracking.ItemUuidCallback
import com.meltarix.portal.android.mail.tracking.PGATrackingDataCallback
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.android.mail.tracking.TrackingDataCallback
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListEmptyFolderItem
import com.meltarix.portal.mail.maillist.data.MailListExpireDaysItem
import com.meltarix.portal.mail.maillist.data.MailListFooterItem
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItemPlaceholder
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.data.MailListSectionHeader
import com.meltarix.portal.mail.maillist.databinding.MailListFooterBinding
import com.meltarix.portal.mail.maillist.databinding.MailListInboxItemBinding
import com.meltarix.portal.mail.maillist.databinding.MailListItemBinding
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.mail.maillist.view.EmptyFolderHeaderView
import com.meltarix.portal.mail.maillist.view.ExpireDaysHeaderView
import com.meltarix.portal.model.MailList
import com.meltarix.portal.tracking.MailListTrackerHelper
import com.meltarix.portal.ui.maillist.oneinbox.MailListOneInboxFolderViewHolder
import com.meltarix.portal.ui.maillist.oneinbox.MailListVirtualFolderItem
import com.meltarix.portal.ui.maillist.view.adapter.MailListItemDiffUtilCallBackNew
import com.meltarix.portal.ui.utils.MailTimeFormatter
import com.meltarix.portal.util.withEmptyFolderHeader
import com.meltarix.portal.util.withFooter
import com.meltarix.portal.util.withNewListItems
import com.meltarix.portal.util.withOneInboxFolders

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

/**
 * The diff callback is kept as a property as well as passed to ListAdapter, so updateMails can
 * switch its animations off for a folder change and back on once the list is committed.
 */
class MailListAdapter(
    private val mailListItemActions: MailListItemActions,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailTimeFormatter: MailTimeFormatter,
    private val lifecycleScope: CoroutineScope,
    private val glideRequestManager: RequestManager,
    private val mailListModuleAdapter: MailListModuleAdapter,
    var mailItemIdHasDeleteConfirmation: Long? = null,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val diffCallback: MailListItemDiffUtilCallBackNew = MailListItemDiffUtilCallBackNew(),
    private val addressParser: AddressParser
) : ListAdapter<MailListItem, RecyclerView.ViewHolder>(diffCallback),
    ItemUuidCallback,
    TrackingDataCallback,
    PGATrackingDataCallback,
    StickyHeaderInterface {

    /**
     * Null until the first updateMails; rows that need it skip binding while it is null, and
     * showAttachmentsInMailList() dereferences it with !!.
     */
    private var currentFolderMetaInfo: MailListAdapterFolderUpdate? = null
    private var isLoading: Boolean = false
    /**
     * Read on each mail bind; setStarSupported does not notify, so a change shows only on rows
     * bound afterwards.
     */
    private var isStarSupported: Boolean = false
    private var showAttachmentsInMailList: Boolean = false
    /**
     * Set from the update's One Inbox folder count and handed to each folder holder when it is
     * created.
     */
    private var numberOfOneInboxFolders = 0

    /**
     * When null, no row is bound as selected and no badge animation state is saved.
     */
    var selectionTracker: SelectionTracker<Long>? = null

    /**
     * Keyed by adapter position; the value is the selection state captured when that mail row was
     * last bound, and it is consumed by the next bind of the same position.
     */
    private val pendingContactBadgeAnimations = SparseBooleanArray()
    /**
     * Every Google and Criteo ad holder bound is appended here so disposeDisposableInboxAdViews
     * can release them together; a holder bound again is appended again.
     */
    private val disposableViewHolderList = mutableListOf<DisposableInboxAd>()

    private var currentMailList: MailList? = null

    /**
     * Filled by withSectionHeaders in createListItems and read by getHeaderPositionForItem to find
     * the sticky header for a row.
     */
    private val mapOfMailListSectionHeaderPositions = mutableMapOf<Int, SectionHeader>()

    /**
     * Starts at -1 and is passed to every mail holder before it binds.
     */
    var lastDraggedRowHeight = -1

    /**
     * The values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each must stay distinct and match in all three.
     */
    companion object {
        const val VIEW_ITEM_MAIL = 0
        const val VIEW_ITEM_ADITION_INBOX_AD = 1
        const val VIEW_ITEM_FOOTER = 2
        const val VIEW_ITEM_AUTO_DELETE_SHOW_EMPTY_BUTTON = 4
        const val VIEW_ITEM_AUTO_DELETE_HIDE_EMPTY_BUTTON = 5
        const val VIEW_ITEM_GOOGLE_INBOX_AD = 6
        const val VIEW_ITEM_GOOGLE_INBOX_AD_PLACEHOLDER = 7
        const val VIEW_ITEM_EXPIRE_DAYS_HEADER = 8
        const val VIEW_ITEM_FOLDER = 9
        const val VIEW_ITEM_SECTION_HEADER = 10
        const val VIEW_ITEM_CRITEO_INBOX_AD = 11
        const val VIEW_ITEM_CRITEO_INBOX_AD_PLACEHOLDER = 12
    }

    /**
     * Builds a holder for a view type; pairs of types that differ only in how they are bound share
     * one holder class, and an unknown type throws IllegalArgumentException.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return when (viewType) {
            // Mail holders get the module adapter's track function as their tracking callback, so
            // their events go through it.
            VIEW_ITEM_MAIL -> MailListMailViewHolder.from(
                mailListRow = MailListItemBinding.inflate(
                    inflater,
                    viewGroup,
                    false
                ),
                mailTimeFormatter = mailTimeFormatter,
                mailListItemActions = mailListItemActions,
                contactBadgeHelper = contactBadgeHelper,
                lifecycleScope = lifecycleScope,
                glideRequestManager = glideRequestManager,
                backgroundDispatcher = backgroundDispatcher,
                trackingCallback = mailListModuleAdapter::track,
                addressParser = addressParser
            )
            VIEW_ITEM_ADITION_INBOX_AD -> {
                MailListInboxAdViewHolder(
                    mailListItemRow = MailListInboxItemBinding.inflate(
                        inflater,
                        viewGroup,
                        false
                    ),
                    mailListItemActions = mailListItemActions,
                    contactBadgeHelper = contactBadgeHelper
                )
            }
            VIEW_ITEM_FOOTER -> {
                MailListFooterViewHolder(
                    mailListRow = MailListFooterBinding.inflate(
                        inflater,
                        viewGroup,
                        false
                    ),
                    mailListItemActions = mailListItemActions
                )
            }
            // Both auto-delete types use the same holder; onBindViewHolder tells them apart by
            // passing isEmptyButtonHidden.
            VIEW_ITEM_AUTO_DELETE_SHOW_EMPTY_BUTTON, VIEW_ITEM_AUTO_DELETE_HIDE_EMPTY_BUTTON -> {
                MailListEmptyFolderViewHolder(
                    mailListRow = EmptyFolderHeaderView(viewGroup.context),
                    mailListItemActions = mailListItemActions
                )
            }

            // The real ad and its placeholder share one holder; the cast requires the layout's
            // root view to be a NativeAdView, or creation fails with ClassCastException.
            VIEW_ITEM_GOOGLE_INBOX_AD, VIEW_ITEM_GOOGLE_INBOX_AD_PLACEHOLDER -> {
                GoogleInboxAdViewHolder(
                    inflater.inflate(
                        R.layout.mail_list_google_native_inbox_item,
                        viewGroup,
                        false
                    ) as NativeAdView,
                    contactBadgeHelper,
                    mailListItemActions
                )
            }

            // Criteo clicks are reported through the module adapter with TrackerType.CLICK.
            VIEW_ITEM_CRITEO_INBOX_AD, VIEW_ITEM_CRITEO_INBOX_AD_PLACEHOLDER -> {
                CriteoInboxAdViewHolder(
                    inflater.inflate(
                        R.layout.mail_list_criteo_native_inbox_item,
                        viewGroup,
                        false
                    ),
                    mailListItemActions,
                    backgroundDispatcher
                ) { item -> mailListModuleAdapter.track(item, TrackerType.CLICK) }
            }

            VIEW_ITEM_EXPIRE_DAYS_HEADER -> {
                MailListExpireDaysViewHolder(
                    mailListRow = ExpireDaysHeaderView(viewGroup.context),
                    mailListItemActions = mailListItemActions
                )
            }

            VIEW_ITEM_FOLDER -> {
                val folderView = inflater.inflate(
                    R.layout.mail_list_one_inbox_folder_item,
                    viewGroup,
                    false
                )
                // The folder count is taken when the holder is created, from the value updateMails
                // stored last.
                MailListOneInboxFolderViewHolder(folderView, mailListItemActions).apply {
                    setOneInboxFolderCount(numberOfOneInboxFolders)
                }
            }
            VIEW_ITEM_SECTION_HEADER -> {
                val headerView = inflater.inflate(
                    R.layout.mail_list_header_item,
                    viewGroup,
                    false
                )
                MailListHeaderViewHolder(headerView)
            }
            else -> throw IllegalArgumentException("Unsupported viewType: $viewType")
        }
    }

    /**
     * Binds by view type; each branch casts holder and item to the classes that getItemViewType
     * and onCreateViewHolder pair with that type, so the three must stay in step.
     */
    override fun onBindViewHolder(mailListRecyclerViewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_ITEM_MAIL -> {
                val mailListMailViewHolder = mailListRecyclerViewHolder as MailListMailViewHolder
                // currentMailList!! below requires updateMails to have run before any mail row is
                // bound.
                val mailListMailItem = getItem(position) as MailListMailItem

                mailListMailViewHolder.setLastDraggedRowHeightViewHolder(lastDraggedRowHeight)

                // The animation details are read before the new selection state is saved below, so
                // this bind uses the state saved by the previous bind of this position, not the
                // current one.
                mailListMailViewHolder.bind(
                    currentMailList!!,
                    mailListMailItem,
                    currentFolderMetaInfo,
                    createAnimationDetailsForPosition(position = position),
                    flags = MailListMailViewHolderViewFlags(
                        showAttachmentsInMailList = showAttachmentsInMailList(),
                        isStarSupported = isStarSupported,
                        selected = selectionTracker?.isSelected(currentList[position].id) == true,
                        showDeleteConfirmationControl =
                            mailListMailItem.id == mailItemIdHasDeleteConfirmation
                    ),
                    smartInboxAccountPermissions = smartInboxAccountPermissionsFor(mailListMailItem.accountId)
                )
                // Copied into a local val so the mutable property can be smart-cast after the null
                // check.
                val selectionTracker = selectionTracker
                if (selectionTracker != null) {
                    // Saves the current selection state for this position, so the next bind here
                    // (for example after the selection changes) animates the badge from this
                    // state.
                    pendingContactBadgeAnimations.put(
                        position,
                        selectionTracker.isSelected(currentList[position].id)
                    )
                }
            }
            VIEW_ITEM_ADITION_INBOX_AD -> {
                (mailListRecyclerViewHolder as MailListInboxAdViewHolder).bind(getItem(position), createAnimationDetailsForPosition(position))
            }

            VIEW_ITEM_FOOTER ->
                (mailListRecyclerViewHolder as MailListFooterViewHolder).updateLoadingProgress(isLoading)

            // Empty-folder and expire-days rows are left unbound when no folder meta info has been
            // stored yet.
            VIEW_ITEM_AUTO_DELETE_SHOW_EMPTY_BUTTON ->
                currentFolderMetaInfo?.let {
                    (mailListRecyclerViewHolder as MailListEmptyFolderViewHolder).bind(it)
                }
            VIEW_ITEM_AUTO_DELETE_HIDE_EMPTY_BUTTON ->
                currentFolderMetaInfo?.let {
                    (mailListRecyclerViewHolder as MailListEmptyFolderViewHolder).bind(it, isEmptyButtonHidden = true)
                }

            VIEW_ITEM_GOOGLE_INBOX_AD, VIEW_ITEM_GOOGLE_INBOX_AD_PLACEHOLDER -> {
                (mailListRecyclerViewHolder as GoogleInboxAdViewHolder).apply {
                    // Each bind also registers the holder for bulk disposal; onViewRecycled
                    // releases a single holder when it is recycled.
                    bind(getItem(position))

                    disposableViewHolderList += this
                }
            }

            VIEW_ITEM_CRITEO_INBOX_AD, VIEW_ITEM_CRITEO_INBOX_AD_PLACEHOLDER -> {
                (mailListRecyclerViewHolder as CriteoInboxAdViewHolder).apply {
                    bind(getItem(position))

                    disposableViewHolderList += this
                }
            }

            VIEW_ITEM_EXPIRE_DAYS_HEADER ->
                currentFolderMetaInfo?.let {
                    (mailListRecyclerViewHolder as MailListExpireDaysViewHolder).bind(it)
                }

            VIEW_ITEM_FOLDER ->
                currentFolderMetaInfo?.let { metaInfo ->
                    (mailListRecyclerViewHolder as MailListOneInboxFolderViewHolder)
                        .bind(getItem(position), metaInfo, createAnimationDetailsForPosition(position))
                }
            VIEW_ITEM_SECTION_HEADER -> {
                val mailListHeaderViewHolder = mailListRecyclerViewHolder as MailListHeaderViewHolder
                val mailListItem = getItem(position) as MailListSectionHeader
                // The title comes from the header's string resource; the safe calls leave the text
                // unchanged when the holder has no title view.
                mailListHeaderViewHolder.title?.text =
                    mailListHeaderViewHolder.title?.context?.getString(mailListItem.sectionHeader.stringId)
            }

            else -> {
                // Not reached for the types getItemViewType returns, since every one of them has a
                // branch above.
                Timber.e("Unexpected Mail List item to bind. Nothing will be done")
            }
        }
    }

    /**
     * Asks the module adapter for each of the three smart inbox permissions of the mail's account
     * on every bind.
     */
    private fun smartInboxAccountPermissionsFor(accountId: Long) = MailListMailViewHolder.SmartInboxAccountPermissions(
        hasAccountNewsletterPermission = mailListModuleAdapter.isAccountNewsletterPermission(accountId),
        hasAccountShoppingPermission = mailListModuleAdapter.isAccountShoppingPermission(accountId),
        hasAccountSocialMediaPermission = mailListModuleAdapter.isAccountSocialMediaPermission(accountId)
    )

    // Attachments are never shown in the drafts folder
    private fun showAttachmentsInMailList() =
        showAttachmentsInMailList && currentFolderMetaInfo!!.folderType != FolderTypes.FOLDER_TYPE_DRAFTS

    /**
     * Rebinds every row only when the setting actually changes, since each mail row reads it when
     * bound.
     */
    fun updateShowAttachmentsInMailList(showAttachmentsInMailList: Boolean) {
        if (this.showAttachmentsInMailList != showAttachmentsInMailList) {
            this.showAttachmentsInMailList = showAttachmentsInMailList
            notifyDataSetChanged()
        }
    }

    fun setStarSupported(starSupported: Boolean) {
        this.isStarSupported = starSupported
    }

    /**
     * Maps each item class to its view type; the empty-folder item picks one of two types from its
     * hideEmptyButton flag, and an unknown class throws.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is MailListFooterItem -> VIEW_ITEM_FOOTER
        is MailListMailItem -> VIEW_ITEM_MAIL
        is MailListEmptyFolderItem -> if ((getItem(position) as MailListEmptyFolderItem).hideEmptyButton) {
            VIEW_ITEM_AUTO_DELETE_HIDE_EMPTY_BUTTON
        } else {
            VIEW_ITEM_AUTO_DELETE_SHOW_EMPTY_BUTTON
        }
        is MailListExpireDaysItem -> VIEW_ITEM_EXPIRE_DAYS_HEADER
        is MailListInboxAdItem -> VIEW_ITEM_ADITION_INBOX_AD
        is MailListGoogleInboxAdItem -> VIEW_ITEM_GOOGLE_INBOX_AD
        is MailListGoogleInboxAdItemPlaceholder -> VIEW_ITEM_GOOGLE_INBOX_AD_PLACEHOLDER
        is MailListCriteoInboxAdItem -> VIEW_ITEM_CRITEO_INBOX_AD
        is MailListCriteoInboxAdItemPlaceholder -> VIEW_ITEM_CRITEO_INBOX_AD_PLACEHOLDER
        is MailListVirtualFolderItem -> VIEW_ITEM_FOLDER
        is MailListSectionHeader -> VIEW_ITEM_SECTION_HEADER

        else -> throw IllegalArgumentException("do not know type for position $position")
    }

    /**
     * run's block must end in Unit because the function body is an expression; only holders
     * implementing DisposableViewHolder release anything.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = holder.run {
        (this as? DisposableViewHolder)?.disposeResources()

        Unit
    }

    /**
     * Stores the update, rebuilds the rows and submits them; executeAfterCommit runs only after
     * ListAdapter has committed the new list.
     */
    fun updateMails(
        adapterUpdate: MailListAdapterUpdate,
        showOneInboxFolders: Boolean,
        executeAfterCommit: () -> Unit
    ) {
        currentMailList = adapterUpdate.mailList
        // Must be set before submitList, because folder holders created during that layout read
        // it.
        numberOfOneInboxFolders = adapterUpdate.oneInboxFolders.size
        val isFolderChanged = updateMetaInfo(adapterUpdate)
        val listWithAds = createListItems(adapterUpdate, showOneInboxFolders)
        // Saved badge states are keyed by position, so they are cleared when positions can no
        // longer point at the same mails: a new folder, or a list that was or will be empty.
        if (isFolderChanged || currentList.isEmpty() || listWithAds.isEmpty()) {
            pendingContactBadgeAnimations.clear()
        }
        if (isFolderChanged) {
            // Item animations are turned off for a folder switch, and the commit callback turns
            // them back on for every later update.
            diffCallback.setAreAnimationsEnabled(false)
        }
        submitList(listWithAds) {
            diffCallback.setAreAnimationsEnabled(true)
            executeAfterCommit()
        }
    }

    /**
     * Builds rows in order: One Inbox folders, empty-folder header, new list items, footer;
     * section headers are then inserted at the positions reported by withSectionHeaders.
     */
    private fun createListItems(
        adapterUpdate: MailListAdapterUpdate,
        showOneInboxFolders: Boolean
    ): MutableList<MailListItem> {
        val listWithAds = mutableListOf<MailListItem>()
            .withOneInboxFolders(adapterUpdate, showOneInboxFolders)
            .withEmptyFolderHeader(adapterUpdate)
            .withNewListItems(adapterUpdate)
            .withFooter(adapterUpdate)

        // Ads count through isAd and only mail items provide a date for grouping; the positions
        // are also recorded in mapOfMailListSectionHeaderPositions for sticky headers.
        listWithAds.withSectionHeaders(
            mapOfSectionHeaderPositions = mapOfMailListSectionHeaderPositions,
            isAd = { mailListItem -> mailListItem.isAd },
            getInternalDate = { mailListItem ->
                (mailListItem as? MailListMailItem)?.internalDate
            }
        ) {
            // Each insert shifts later rows down by one, so the positions in this map must already
            // account for the headers inserted before them.
            for ((position, sectionHeader) in this) {
                listWithAds.add(position, MailListSectionHeader(sectionHeader))
            }

            listWithAds
        }
        return listWithAds
    }

    /**
     * Compares the folder updates with equals; returns true only when a different folder update
     * replaced the stored one.
     */
    private fun updateMetaInfo(adapterUpdate: MailListAdapterUpdate): Boolean =
        if (adapterUpdate.folderUpdate != currentFolderMetaInfo) {
            currentFolderMetaInfo = adapterUpdate.folderUpdate
            true
        } else {
            false
        }

    /**
     * Counts mails, One Inbox folders and loaded ads; headers, footer, empty-folder and
     * expire-days rows and ad placeholders do not stop the list counting as empty.
     */
    fun isListEmptyOfMailsAndAds(): Boolean = currentList.none {
        it is MailListMailItem ||
            it is MailListVirtualFolderItem ||
            it is MailListGoogleInboxAdItem ||
            it is MailListCriteoInboxAdItem ||
            it is MailListInboxAdItem
    }

    /**
     * Only the footer shows loading, so only the last row is refreshed, and only when the state
     * changes and the last row is a footer.
     */
    fun setLoading(loading: Boolean) {
        if (this.isLoading != loading) {
            this.isLoading = loading
            if (itemCount != 0 && getItem(itemCount - 1) is MailListFooterItem) {
                notifyItemChanged(itemCount - 1)
            }
        }
    }

    /**
     * Returns the saved selection state and deletes it, so one save yields one animation; for
     * example, a state saved as selected at position 4 animates the next bind of position 4, and
     * the bind after it does not animate unless a new state was saved.
     */
    private fun createAnimationDetailsForPosition(position: Int): ContactBadgeAnimationDetails {
        return if (pendingContactBadgeAnimations.indexOfKey(position) >= 0) {
            val selected = pendingContactBadgeAnimations[position]
            pendingContactBadgeAnimations.delete(position)
            ContactBadgeAnimationDetails(
                shouldAnimate = true,
                selected = selected
            )
        } else {
            ContactBadgeAnimationDetails(shouldAnimate = false, selected = false)
        }
    }

    /**
     * Releases every registered ad holder and empties the list; registrations start again from the
     * next ad bind.
     */
    fun disposeDisposableInboxAdViews() {
        disposableViewHolderList.forEach {
            it.disposeResources()
        }

        disposableViewHolderList.clear()
    }

    /**
     * Only mail rows have a uuid; other rows and mails without one return an empty string.
     */
    override fun getItemUuid(position: Int): String {
        return when (getItemViewType(position)) {
            VIEW_ITEM_MAIL -> (getItem(position) as MailListMailItem).uuid ?: ""

            else -> ""
        }
    }

    /**
     * Returns trusted-mail data only for a mail row when folder meta info is stored and both
     * trusted ids are present and non-empty; for example, a logo id with an empty check id yields
     * null.
     */
    override fun getTrackingData(position: Int): TrackingData? {
        return when (getItemViewType(position)) {
            VIEW_ITEM_MAIL -> {
                val metaDataFolderUpdate = currentFolderMetaInfo
                if (metaDataFolderUpdate != null) {
                    val mailType = metaDataFolderUpdate.folderType
                    val item = (getItem(position) as MailListMailItem)
                    val trustedLogoId = item.trustedLogoId
                    val trustedCheckId = item.trustedCheckId
                    if (trustedLogoId != null && trustedCheckId != null) {
                        val mailData = TrackingData.TrustedMailData(
                            logoId = trustedLogoId,
                            checkId = trustedCheckId,
                            mailType = mailType,
                            mailId = item.id
                        )
                        return if (trustedLogoId.isNotEmpty() && trustedCheckId.isNotEmpty()) mailData else null
                    }
                }

                return null
            }

            else -> null
        }
    }

    /**
     * Used for sticky headers: a row is a header exactly when its item is a MailListSectionHeader.
     */
    override fun isHeader(itemPosition: Int): Boolean {
        return getItem(itemPosition) is MailListSectionHeader
    }

    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        return if (mapOfMailListSectionHeaderPositions.isEmpty()) {
            SectionHeader.NO_HEADER_FOUND
        } else {
            // Picks the last key not greater than the item position, relying on the map keeping
            // insertion order in ascending position order. Example: headers at 0 and 5 give 0 for
            // item 3 and 5 for item 7; an item before the first header gets none.
            mapOfMailListSectionHeaderPositions.keys.lastOrNull { key -> key <= itemPosition } ?: SectionHeader.NO_HEADER_FOUND
        }
    }

    /**
     * Fills the sticky header view, which must contain a TextView with id title; positions that
     * are not section headers leave it unchanged.
     */
    override fun bindHeaderData(context: Context, header: View, headerPosition: Int) {
        val mailListItem = getItem(headerPosition)
        if (mailListItem is MailListSectionHeader) {
            header.findViewById<TextView>(R.id.title).text =
                context.getString(mailListItem.sectionHeader.stringId)
        }
    }

    /**
     * Exposes the list ListAdapter last committed, including headers, ads and footer, not only
     * mails.
     */
    fun getMailList(): List<MailListItem> {
        return currentList
    }

    /**
     * The item is changed in place inside the committed list, so no diff would see it;
     * notifyItemChanged makes getItemViewType re-read the flag and rebind the row as the
     * hidden-button type.
     */
    fun hideEmptyButton() {
        currentList.forEachIndexed { index, mailListItem ->
            if (mailListItem is MailListEmptyFolderItem) {
                mailListItem.hideEmptyButton = true
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Builds PGA data only for a mail row with both trusted ids, stored folder meta info, a uuid,
     * and at least one of schema.org markup, trusted images or discount offers; any missing piece
     * falls through to null.
     */
    override fun getPGATrackingData(position: Int): TrackingData.PGAMailData? {
        return when (getItemViewType(position) == VIEW_ITEM_MAIL) {
            true -> {
                val mailItem = (getItem(position) as MailListMailItem)

                mailItem.trustedLogoId?.let { trustedLogoId ->
                    mailItem.trustedCheckId?.let { trustedCheckId ->
                        currentFolderMetaInfo?.let { metaDataFolderUpdate ->
                            val pixelLabel = MailListTrackerHelper.folderTypeToPixelLabel(
                                metaDataFolderUpdate.folderType,
                                accountId = mailItem.accountId
                            )
                            // Removes the "../../Mail/" prefix from the uuid, so "../../Mail/abc"
                            // becomes the mail uid "abc".
                            mailItem.uuid?.replace("../../Mail/", "")
                                ?.takeIf {
                                    mailItem.isSchemaOrgMail ||
                                    mailItem.trustedImages.isNotEmpty() ||
                                    mailItem.discountOffers.isNotEmpty()
                                }
                                ?.let {
                                    val pair = extractTrackingParams(mailItem)
                                    val trustedImagesWithDiscount = pair.first
                                    val trustedImages = pair.second

                                    // This return leaves getPGATrackingData itself from inside the
                                    // lambdas; messagePosition is the adapter position, which also
                                    // counts headers, ads and folder rows above the mail.
                                    return TrackingData.PGAMailData(
                                        logoId = trustedLogoId,
                                        checkId = trustedCheckId,
                                        mailType = metaDataFolderUpdate.folderType,
                                        accountId = mailItem.accountId,
                                        mailId = mailItem.id,
                                        mailUid = it,
                                        trustedImages = trustedImages,
                                        trustedImagesWithDiscount = trustedImagesWithDiscount,
                                        emailFolderType = pixelLabel,
                                        messagePosition = position.toString(),
                                        trustedLogoIdDetail = trustedLogoId,
                                        trustedCheckIdDetail = trustedCheckId
                                    )
                                }
                        }
                    }
                }
                // Reached only when one of the conditions above was not met.
                null
            }

            else -> null
        }
    }

    /**
     * Returns (trustedImagesWithDiscount, trustedImages); for example, trusted images with
     * showTrustedImage false and a first offer that has not expired give ("discountoffer",
     * "images|discountoffer").
     */
    internal fun extractTrackingParams(mail: MailListMailItem): Pair<String, String> {

        var trustedImagesWithDiscount = ""
        var trustedImages = ""

        if (mail.trustedImages.isNotEmpty()) {
            if (mail.showTrustedImage) {
                // Images are added to the first value only when they are also shown; the second
                // value lists them whenever they exist.
                trustedImagesWithDiscount = "images"
            }
            trustedImages = "images"
        }

        if (mail.discountOffers.isNotEmpty()) {
            trustedImages = if (trustedImages.isEmpty()) {
                "discountoffer"
            } else {
                "$trustedImages|discountoffer"
            }

            // Only the first offer's expiry decides whether the discount is added to the first
            // value; the second value lists offers whether or not they have expired.
            val offer = mail.discountOffers.first()
            if (!offer.isExpired) {
                trustedImagesWithDiscount = if (trustedImagesWithDiscount.isEmpty()) {
                    "discountoffer"
                } else {
                    "$trustedImagesWithDiscount|discountoffer"
                }
            }
        }

        return trustedImagesWithDiscount to trustedImages
    }
}
