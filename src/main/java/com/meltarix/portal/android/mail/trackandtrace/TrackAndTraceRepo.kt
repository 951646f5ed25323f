/*
 * Fetches generic orders and their shipments from the track-and-trace backend through a
 * per-account communicator from the module adapter. It writes them into the track-and-trace Room
 * tables in one transaction, then requests tracking history for each persisted shipment. Reads go
 * the other way: meta rows are paged from the database, and each page is turned into Shippable
 * items, with the referenced mail rows and attachments loaded from the mail database in bulk.
 * Paging pairs a boundary callback with a refresh trigger that reruns the first-page sync.
 * Deletion has two phases: rows are flagged and their mails removed, an undo clears the flags, and
 * deleteMarkedGenericOrders removes the flagged rows.
 */
package com.meltarix.portal.android.mail.trackandtrace

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.switchMap
import androidx.paging.toLiveData
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailutils.SectionHeader
import com.meltarix.portal.android.mail.mailutils.withSectionHeaders
import com.meltarix.portal.android.mail.trackandtrace.database.TrackAndTraceDatabase
import com.meltarix.portal.android.mail.trackandtrace.database.dao.FolderMetaDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderMetaDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.GenericOrderShipmentCrossRefDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.ShipmentDao
import com.meltarix.portal.android.mail.trackandtrace.database.dao.TrackingDao
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.FolderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderShipmentCrossRefEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderWithShipments
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.ShipmentEntity
import com.meltarix.portal.android.mail.trackandtrace.di.TrackAndTraceScope
import com.meltarix.portal.android.mail.trackandtrace.network.AttachmentsFilter
import com.meltarix.portal.android.mail.trackandtrace.network.Filter
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator
import com.meltarix.portal.android.mail.trackandtrace.network.UnreadFilter
import com.meltarix.portal.android.mail.trackandtrace.network.responses.GenericOrdersListResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.TrackingResponse
import com.meltarix.portal.android.mail.trackandtrace.network.responses.mapToDatabaseEntity
import com.meltarix.portal.android.mail.trackandtrace.network.responses.mapToGenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.paging.GenericOrdersBoundaryCallback
import com.meltarix.portal.android.mail.trackandtrace.paging.Listing
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.model.MessageType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import timber.log.Timber
import java.util.concurrent.ExecutorService

@TrackAndTraceScope
internal class TrackAndTraceRepo(
    private val trackAndTraceDatabase: TrackAndTraceDatabase,
    private val moduleAdapter: TrackAndTraceModuleAdapter,
    private val shippableConverter: ShippableConverter,
    private val genericOrderDao: GenericOrderDao,
    private val genericOrderMetaDao: GenericOrderMetaDao,
    private val shipmentDao: ShipmentDao,
    private val trackingDao: TrackingDao,
    private val mailDatabase: MailDatabase,
    private val genericOrderShipmentCrossRefDao: GenericOrderShipmentCrossRefDao,
    private val folderMetaDao: FolderMetaDao,
    private val executorService: ExecutorService,
    private val context: Context,
    private val trustedDialogRepo: TrustedDialogRepo?,
    private val backgroundDispatcher: CoroutineDispatcher
) {

    /**
     * One map instance is filled by withSectionHeaders each time a page is built in
     * createDataSourceList. The same instance is handed to every Listing this repo returns, so
     * every paged list reads the same mutable positions.
     */
    private val mapOfOrdersSectionHeaderPositions = mutableMapOf<Int, SectionHeader>()

    /**
     * Fetches only the orders linked to one mail and persists them. A null body, a
     * RequestException or a LoginException becomes a TrackAndTraceException, with the cause
     * attached where there is one. A CommandException from getCommunicator is not caught here and
     * reaches the caller as is.
     */
    @WorkerThread
    @Throws(TrackAndTraceException::class)
    fun synchronise(accountUid: String, mailUid: String) {
        try {
            val responseBody: GenericOrdersListResponse? = getCommunicator(accountUid)
                .requestGenericOrders(mailUid)
                .body()

            if (responseBody != null) {
                persistGenericOrders(accountUid, responseBody)
            } else throw TrackAndTraceException(ERR_MSG_NULL_BODY)
        } catch (e: RequestException) {
            throw TrackAndTraceException(COULD_NOT_REQUEST_ORDERS_SHIPMENTS, e)
        } catch (e: LoginException) {
            throw TrackAndTraceException(COULD_NOT_REQUEST_ORDERS_SHIPMENTS, e)
        }
    }

    /**
     * Returns at once with LOADING posted, then posts one more state from the executor thread.
     * postValue is used because the result is produced off the main thread. Only request, login
     * and command exceptions are turned into error states; other exceptions are not caught here.
     */
    fun synchroniseGenericOrders(
        accountUid: String,
        filter: Set<Filter>
    ): LiveData<NetworkState?> {
        val networkState = MutableLiveData<NetworkState?>()
        networkState.postValue(NetworkState.LOADING)
        executorService.execute {
            try {
                // Each filter dimension collapses to one value. For example, the set {UNREAD}
                // yields AttachmentsFilter.ALL and UnreadFilter.UNREAD.
                val attachmentsFilter = if (!filter.contains(AttachmentsFilter.ATTACHMENT)) {
                    AttachmentsFilter.ALL
                } else AttachmentsFilter.ATTACHMENT

                val unreadFilter = if (!filter.contains(UnreadFilter.UNREAD)) {
                    UnreadFilter.ALL
                } else UnreadFilter.UNREAD

                // Always requests offset 0 with FIRST_PAGE_SIZE (30), so this refreshes only the
                // head of the list; deeper pages are never requested here.
                val response = getCommunicator(accountUid)
                    .requestGenericOrders(0, FIRST_PAGE_SIZE, attachmentsFilter, unreadFilter)

                // A non-null body is persisted and reported as LOADED. With a null body, a status
                // from 200 to 499 is still LOADED (for example 204 or 404), while 500 and above
                // gives an error state that wraps ERR_MSG_NULL_BODY.
                val networkStateValue = response.body()?.run {
                    persistGenericOrders(accountUid, this)
                    NetworkState.LOADED
                } ?: run {
                    /* 200-499, ignored request error.*/
                    val httpStatusCode = response.code()
                    val success = httpStatusCode in 200 until 500
                    if (success) {
                        NetworkState.LOADED
                    } else {
                        NetworkState.error(TrackAndTraceException(ERR_MSG_NULL_BODY))
                    }
                }
                networkState.postValue(networkStateValue)
            } catch (e: RequestException) {
                networkState.postValue(NetworkState.error(e))
            } catch (e: LoginException) {
                networkState.postValue(NetworkState.error(e))
            } catch (e: CommandException) {
                networkState.postValue(NetworkState.error(e))
            }
        }
        return networkState
    }

    /**
     * Gathers the orders linked to each given mail and keeps one entity per order id. Each order's
     * count comes from the callback applied to all of that order's mail uids, not only the ones
     * passed in. For example, if mails A and B both belong to order X, X is updated once, from X's
     * whole uid list.
     */
    fun recalculateUnreadCounts(
        mailUids: List<String>,
        getUnreadCount: (uuidList: List<String>) -> Int
    ) {
        val associatedGenericOrderEntities = mutableListOf<GenericOrderEntity>()
        mailUids.forEach { mailUuid ->
            associatedGenericOrderEntities.addAll(genericOrderDao.getGenericOrdersByMailUid(mailUuid))
        }

        val orderSet = mutableSetOf<String>()
        // Set.add returns false for an id already seen, so the filter keeps only the first entity
        // for each order id.
        val distinctGenericOrderEntities = associatedGenericOrderEntities.filter {
            orderSet.add(it.genericOrderId)
        }

        distinctGenericOrderEntities.forEach {
            genericOrderDao.updateUnreadCount(it.genericOrderId, getUnreadCount(it.mailUids))
        }
    }

    /**
     * Runs one call at a time per instance. It builds every entity in memory, fetches the
     * referenced mails, writes all tables in one transaction, and only then fetches tracking
     * history. With deleteStaleOrders true, the account's order, shipment and non-ad meta rows are
     * cleared inside that same transaction before the inserts.
     */
    @Synchronized
    @WorkerThread
    internal fun persistGenericOrders(
        accountUid: String,
        genericOrdersListResponse: GenericOrdersListResponse,
        deleteStaleOrders: Boolean = false
    ) {
        val shipmentEntities = mutableSetOf<ShipmentEntity>()
        val orderEntities = mutableSetOf<GenericOrderEntity>()
        val genericOrderMetaEntities = mutableSetOf<GenericOrderMetaEntity>()
        val genericOrderShipmentCrossRefEntities = mutableSetOf<GenericOrderShipmentCrossRefEntity>()
        val mailUuIdsToFetch = mutableListOf<String>()

        // Each meta entity is built with this flag, so an order the user has flagged for deletion
        // keeps its flag through the upsert instead of being reset.
        val markedToDeleteOrderIds = genericOrderMetaDao.getOrderIdsMarkedToDelete(accountUid)

        genericOrdersListResponse.genericOrders.forEach { genericOrderResponse ->
            val existingOrderEntity = genericOrderDao
                .getGenericOrderById(genericOrderResponse.genericOrderId)

            var currentOrderEntity = genericOrderResponse.mapToDatabaseEntity(accountUid)
            // Keeps the stored row's other fields and takes the server's modification time and
            // unread counts. The mail uid lists are merged as a union, with stored uids first. For
            // example, stored [m1, m2] plus response [m2, m3] gives [m1, m2, m3].
            existingOrderEntity?.let {
                val mailUuids = it.mailUids.toSet().plus(currentOrderEntity.mailUids).toList()
                currentOrderEntity =
                    it.copy(
                        modificationTime = currentOrderEntity.modificationTime,
                        unreadMailCounts = currentOrderEntity.unreadMailCounts,
                        mailUids = mailUuids
                    )
            }
            orderEntities.add(currentOrderEntity)

            genericOrderMetaEntities.add(
                genericOrderResponse.mapToGenericOrderMetaEntity(
                    accountUid,
                    markedToDeleteOrderIds.contains(genericOrderResponse.genericOrderId)
                )
            )

            // The set drops a shipment that several orders share. The cross-ref is added for every
            // order–shipment pair, whatever add returned.
            genericOrderResponse.shipments.forEach { shipmentResponse ->
                shipmentEntities.add(
                    shipmentResponse.mapToDatabaseEntity(accountUid)
                ).also {
                    genericOrderShipmentCrossRefEntities.add(
                        GenericOrderShipmentCrossRefEntity(
                            genericOrderId = currentOrderEntity.genericOrderId,
                            shipmentId = shipmentResponse.shipmentId
                        )
                    )
                }
            }
            // Every uid of the merged order is queued, including ones already stored. Uids shared
            // by several orders are not deduplicated.
            mailUuIdsToFetch += currentOrderEntity.mailUids
        }

        // Runs before and outside the track-and-trace transaction, because it goes through the
        // module adapter, which works on the mail side.
        if (mailUuIdsToFetch.isNotEmpty()) {
            moduleAdapter.searchAndPersistMailsByUids(
                remoteUidList = mailUuIdsToFetch,
                accountUid = accountUid
            )
        }

        // The optional wipe and all inserts commit together, so readers never see emptied tables
        // between the delete and the insert. handleOrderAds also runs inside this transaction,
        // after the meta rows are written.
        trackAndTraceDatabase.runInTransaction {
            if (deleteStaleOrders) {
                genericOrderMetaDao.deleteIfNotAd(accountUid)
                genericOrderDao.deleteAll(accountUid)
                shipmentDao.deleteAll(accountUid)
            }

            shipmentDao.insertOrUpdate(shipmentEntities.toMutableList())
            genericOrderDao.insertOrUpdate(orderEntities.toList())
            genericOrderShipmentCrossRefDao.insertOrUpdate(
                genericOrderShipmentCrossRefEntities.toList()
            )
            genericOrderMetaDao.insertOrUpdate(genericOrderMetaEntities.toList())
            // Only accountUid is set; the row's other fields keep their defaults. getLastSynced
            // reads from this same DAO.
            folderMetaDao.insertOrUpdate(listOf(FolderMetaEntity(accountUid = accountUid)))
            moduleAdapter.handleOrderAds(accountUid = accountUid)
        }
        // Runs after the commit, with one request per shipment, so shipmentExists in
        // updateTrackingHistory finds the rows just written.
        shipmentEntities.forEach {
            updateTrackingHistory(accountUid, it.shipmentId)
        }
    }

    /**
     * Only a RequestException is swallowed and logged. Login and command exceptions propagate;
     * when called from persistGenericOrders, that happens after the transaction has committed. An
     * unsuccessful response, a null body or an empty history leaves the stored history untouched.
     */
    @WorkerThread
    @Suppress("TooGenericExceptionCaught")
    @Throws(TrackAndTraceException::class, LoginException::class, CommandException::class)
    fun updateTrackingHistory(accountUid: String, shipmentId: String) {
        try {
            if (shipmentDao.shipmentExists(shipmentId)) {
                val response = getCommunicator(accountUid).run {
                    requestTrackingHistory(shipmentId)
                }
                if (response.isSuccessful) {
                    response.body()?.let { body ->
                        if (body.trackingHistory.isNotEmpty()) {
                            persistHistory(shipmentId, body.trackingHistory)
                        }
                    }
                }
            }
        } catch (e: RequestException) {
            Timber.w(e, "failed to request history")
        }
    }

    private fun persistHistory(
        shipmentId: String,
        trackingHistoriesToPersist: List<TrackingResponse>
    ) {
        // Each tracking entry is tagged with the shipment id before the batch write.
        trackingDao.insertAndReplace(trackingHistoriesToPersist.map {
            it.mapToDatabaseEntity(shipmentId)
        })
    }

    /**
     * The comparator returns true to suppress an emission. That happens only when the new value is
     * non-null, its type is non-null and not an email ad, and it equals the old value. Email-ad
     * orders are therefore re-emitted on every database change, and null results get past the
     * comparator only to be dropped by filterNotNull. Conversion runs on backgroundDispatcher.
     */
    fun getOrderForMail(accountUid: String, mailUid: String): Flow<Shippable> {
        return genericOrderDao.getGenericOrdersByMailId(accountUid, mailUid)
            .distinctUntilChanged { old: GenericOrderWithShipments?, new: GenericOrderWithShipments? ->
                new?.genericOrder?.type?.let { MessageType.isEmailAd(it) } == false && old == new
            }.filterNotNull().map {
                shippableConverter.convertEntityToOrderWithTracking(it)
            }.flowOn(backgroundDispatcher)
    }

    fun getGenericOrders(
        accountId: Long,
        accountUid: String,
        filters: () -> Set<Filter>
    ): Listing<Shippable> {
        // The callback receives synchroniseGenericOrders as a function reference and the filters
        // lambda. Filters are therefore read each time they are needed, not captured once.
        val boundaryCallback = GenericOrdersBoundaryCallback(
            accountUid,
            moduleAdapter,
            ::synchroniseGenericOrders,
            filters,
            executorService
        )

        val refreshTrigger = MutableLiveData<Any?>()
        // The trigger starts with no value, so no sync runs until refresh is first called. Each
        // refresh makes switchMap call synchroniseGenericOrders again with the current filters and
        // switch refreshState to the new LiveData.
        val refreshState = refreshTrigger.switchMap {
            synchroniseGenericOrders(accountUid, boundaryCallback.filters())
        }

        // The factory pages over meta rows of every type, ads included. createDataSourceList
        // converts each loaded page into Shippables.
        val factory = genericOrderMetaDao.getGenericOrdersByAccountUid(accountUid)
            .mapByPage {
                createDataSourceList(accountId, accountUid, it)
            }

        // The local page size is DEFAULT_PAGE_SIZE (20), while the first network fetch asks for
        // 30.
        val livePagedList = factory.toLiveData(
            pageSize = DEFAULT_PAGE_SIZE,
            boundaryCallback = boundaryCallback,
        ).asFlow()

        // refresh sets LiveData.value, so it must be called on the main thread.
        return Listing(
            pagedList = livePagedList,
            networkState = boundaryCallback.networkState,
            refreshState = refreshState,
            refresh = {
                refreshTrigger.value = null
            },
            retry = {
                boundaryCallback.helperRetry()
            },
            mapOfOrdersSectionHeaderPositions = mapOfOrdersSectionHeaderPositions
        )
    }

    @WorkerThread
    private fun createDataSourceList(
        accountId: Long,
        accountUid: String,
        genericOrdersPagedList: List<GenericOrderMetaEntity>
    ): List<Shippable> {
        // An empty page yields an empty list, and the shared section-header map is left untouched.
        return if (genericOrdersPagedList.isNotEmpty()) {
            // Only "mail" entries need local mail rows; the pair holds a remote-uid-to-mail map
            // and a mail-id-to-attachments map.
            val (map, attachmentsByMailId) = genericOrdersPagedList.asSequence()
                .filter {
                    it.type == "mail"
                }
                .toList()
                .run {
                // The query window spans from the mail of the page's last mail entry (oldest
                // bound) to that of its first entry (newest bound). If either mail is missing
                // locally, the bound falls back to 0 or to the current time. The window therefore
                // widens rather than failing.
                if (this.isNotEmpty()) {
                    val from = mailDatabase.mailDao().getMail(
                        accountUid = accountUid,
                        remoteMailUid = this.last().referenceId
                    )?.internalDate ?: 0L

                    val firstDay = mailDatabase.mailDao().getMail(
                        accountUid = accountUid,
                        remoteMailUid = this.first().referenceId
                    )?.internalDate ?: System.currentTimeMillis()

                    val map = toRemoteUidToMailEntityMap(
                        mailDatabase.mailDao().getShoppingMailsInTimeInterval(
                            accountId = accountId,
                            oldestDate = from,
                            newestDate = firstDay
                        )
                    )
                    // Attachments are loaded in one query, and only for mails whose hasAttachments
                    // is set.
                    map to mailDatabase.attachmentDao().getAttachmentsForMultipleMailIdsBlocking(
                        map.values.filter { (it.hasAttachments) }.map { it.id }
                    )
                } else {
                    emptyMap<String, MailEntity>() to emptyMap<Long, List<AttachmentEntity>>()
                }
            }

            val shippableList = genericOrdersPagedList.asSequence()
                .map {
                    getShippableFromGenericOrderMeta(it, map, attachmentsByMailId)
                }.toList()

            // Ads are marked through isAd. Mails are dated by internalDate and orders by
            // modification time in milliseconds; any other item has no date. applySections returns
            // the list unchanged.
            shippableList.withSectionHeaders(
                mapOfSectionHeaderPositions = mapOfOrdersSectionHeaderPositions,
                isAd = { it is OrderInboxAdItem || it is OrderPibaAdItem },
                getInternalDate = {
                    when (it) {
                        is Mail -> {
                            it.internalDate
                        }
                        is Order -> {
                            it.orderModificationTimestamp?.time
                        }
                        else -> null
                    }
                },
                applySections = { shippableList }
            )
        } else {
            emptyList()
        }
    }

    private fun getShippableFromGenericOrderMeta(
        genericOrderMeta: GenericOrderMetaEntity,
        mailsByUuids: Map<String, MailEntity>,
        attachmentsMap: Map<Long, List<AttachmentEntity>>
    ): Shippable {
        return when {
            genericOrderMeta.type == "mail" -> {
                // The lookup key is the referenceId prefixed with "../../Mail/", which must match
                // the keys built by toRemoteUidToMailEntityMap. A mail outside the queried window
                // becomes an EmptyOrder. Resolving a mail requires trustedDialogRepo to be
                // non-null.
                mailsByUuids["../../Mail/${genericOrderMeta.referenceId}"]?.let {
                    Mail.fromMailListEntity(
                        genericOrderId = genericOrderMeta.genericOrderId,
                        mailListEntity = it,
                        attachmentMap = attachmentsMap,
                        context = context
                    ).apply {
                        trustedConfiguration = trustedDialogRepo!!.createTrustedConfiguration(this)
                    }
                } ?: EmptyOrder()
            }
            // Order and shipment rows both load their order with shipments by referenceId. That
            // costs one query per item while the page is being built.
            genericOrderMeta.type == "order" || genericOrderMeta.type == "shipment" -> {
                genericOrderDao.getGenericOrderWithShipments(genericOrderMeta.referenceId).run {
                    shippableConverter.convertEntityToOrderWithTracking(genericOrderWithShipments = this)
                }
            }
            // Inbox ads and news become placeholders that carry only the id, account and type;
            // isAd above recognises this class.
            MessageType.isInboxAd(genericOrderMeta.type) || MessageType.isNews(genericOrderMeta.type) -> {
                OrderInboxAdItem(
                    genericOrderId = genericOrderMeta.genericOrderId,
                    accountUid = genericOrderMeta.accountUid,
                    type = genericOrderMeta.type
                )
            }
            // Google and Criteo ads map to OrderPibaAdItem, the other class that isAd treats as an
            // ad.
            MessageType.isGoogleAd(genericOrderMeta.type) || MessageType.isCriteoAd(genericOrderMeta.type) -> {
                OrderPibaAdItem(
                    genericOrderId = genericOrderMeta.genericOrderId,
                    accountUid = genericOrderMeta.accountUid,
                    type = genericOrderMeta.type
                )
            }
            else -> {
                Timber.w("Type ${genericOrderMeta.type} is not allowed!") // This should not be reached
                // An unknown type is logged and shown as EmptyOrder, so paging does not fail.
                EmptyOrder()
            }
        }
    }

    @WorkerThread
    fun setFavoriteState(accountId: Long, mailId: Long, newFavoriteState: Boolean) {
        moduleAdapter.setFavoriteState(accountId, mailId, newFavoriteState)
    }

    /**
     * Flags the meta row first, then removes the mails. For an email-ad order, the genericOrderId
     * itself is passed as the mail uid. Other orders delete their mails through the module
     * adapter.
     */
    suspend fun markToBeDeleted(
        accountId: Long,
        genericOrderId: String,
        mailUids: List<String>,
        isOrderEmailAd: Boolean = false
    ) {
        genericOrderMetaDao.markItemToDelete(true, genericOrderId)
        if (isOrderEmailAd) {
            mailDatabase.mailDao().deleteByUids(listOf(genericOrderId))
        } else {
            moduleAdapter.deleteMailsByUid(accountId, mailUids)
        }
    }

    /**
     * Runs in reverse order to markToBeDeleted: mails are restored first, then the flags are
     * cleared. The previously starred uids are passed on to the adapter unchanged.
     */
    suspend fun undoDelete(
        accountId: Long,
        genericOrderIdsToUndo: List<String>,
        mailUids: List<String>,
        previouslyStarredMailUids: List<String>
    ) {
        moduleAdapter.undoMailDeletion(accountId, mailUids, previouslyStarredMailUids)
        genericOrderMetaDao.markToDelete(false, genericOrderIdsToUndo)
    }

    /**
     * A blank referenceId is replaced by an id built from the prefix. For example, genericOrderId
     * "42" gives "ORDER_INBOX_AD_ID_PREFIX:42". A null DAO result gives an empty list.
     */
    fun getAllMailUuIdsOfSingleMailsAndInboxAds(accountUid: String): List<String> {
        return genericOrderMetaDao.getGenericOrdersByTypeForAccountId(
            accountUid = accountUid,
            types = listOf("mail", MessageType.EMAIL_AD.text)
        )?.map {
            it.referenceId.ifBlank {
                ORDER_INBOX_AD_ID_PREFIX + it.genericOrderId
            }
        } ?: emptyList()
    }

    suspend fun triggerDbUpdate(accountUid: String) {
        genericOrderMetaDao.triggerUIUpdate(accountUid)
    }

    suspend fun getLastSynced(accountUid: String): Long? {
        return folderMetaDao.getLastSynced(accountUid)
    }

    suspend fun deleteMarkedGenericOrders() {
        genericOrderMetaDao.deleteMarkedGenericOrders()
    }

    /**
     * Every network path in this repo gets its communicator here, so login and command failures
     * can come from any of them.
     */
    @Throws(RequestException::class, CommandException::class, LoginException::class)
    private fun getCommunicator(accountUid: String): TrackAndTraceCommunicator {
        return moduleAdapter.getTrackAndTraceCommunicator(accountUid)
    }

    fun removeOldInboxAds(adsToDelete: List<GenericOrderMetaEntity>) {
        genericOrderMetaDao.deleteAds(adsToDelete)
    }

    fun getAllOrders(accountUid: String): List<GenericOrderMetaEntity> {
        return genericOrderMetaDao.getAllOrders(accountUid)
    }

    fun insertAdsPlaceHolders(adsPlaceHoldersList: List<GenericOrderMetaEntity>) {
        genericOrderMetaDao.insert(adsPlaceHoldersList)
    }

    fun getOrderAds(accountUid: String): List<GenericOrderMetaEntity> {
        return genericOrderMetaDao.getOrderAds(accountUid)
    }

    companion object {
        /**
         * Page size for the local Room paging, as opposed to FIRST_PAGE_SIZE, which is used for
         * the first network request.
         */
        internal const val DEFAULT_PAGE_SIZE = 20
        internal const val FIRST_PAGE_SIZE = 30
        private const val ERR_MSG_NULL_BODY = "The response body was null"
        private const val COULD_NOT_REQUEST_ORDERS_SHIPMENTS = "Could not request orders and shipments"
        /**
         * Public, so other code can build the same inbox-ad ids as
         * getAllMailUuIdsOfSingleMailsAndInboxAds.
         */
        const val ORDER_INBOX_AD_ID_PREFIX = "ORDER_INBOX_AD_ID_PREFIX:"
    }
}
