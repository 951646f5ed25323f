/*
 * Room DAOs of the track-and-trace store: generic orders with their shipments, the list rows in
 * generic_order_meta, shipments, tracking events, order–shipment links and each account's last
 * sync time. The two SQL fragments are shared so uid matching and type filtering read the same in
 * every query. Rows marked to delete stay in the table but drop out of the paged list until
 * deleteMarkedGenericOrders removes them.
 */
package com.meltarix.portal.android.mail.trackandtrace.database.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.FolderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderShipmentCrossRefEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderWithShipments
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.ShipmentEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.TrackingEntity
import kotlinx.coroutines.flow.Flow

/** The generic orders whose mail uids (",uid1,uid2,") hold [mailUid]. */
private const val HOLDS_MAIL_UID = "mailUids LIKE '%,' || :mailUid || ',%'"

/** The types of ad placeholders' rows. */
private const val NOT_AD = "type IN ('order', 'shipment', 'mail')"

@Dao
interface GenericOrderDao {

    /**
     * No accountUid filter is applied, so this matches across all accounts.
     */
    @Query("SELECT * FROM generic_order WHERE $HOLDS_MAIL_UID")
    fun getGenericOrdersByMailUid(mailUid: String): List<GenericOrderEntity>

    @Query("UPDATE generic_order SET unreadMailCounts = :unreadCount WHERE genericOrderId = :genericOrderId")
    fun updateUnreadCount(genericOrderId: String, unreadCount: Int)

    /**
     * Null when no row has that id.
     */
    @Query("SELECT * FROM generic_order WHERE genericOrderId = :genericOrderId")
    fun getGenericOrderById(genericOrderId: String): GenericOrderEntity?

    @Query("DELETE FROM generic_order WHERE accountUid = :accountUid")
    fun deleteAll(accountUid: String)

    /**
     * Inserts new ids and updates existing ones in place, so genericOrderId stays unique.
     */
    @Upsert
    fun insertOrUpdate(orders: List<GenericOrderEntity>)

    @Transaction
    @Query("SELECT * FROM generic_order WHERE accountUid = :accountUid AND $HOLDS_MAIL_UID LIMIT 1")
    fun getGenericOrdersByMailId(accountUid: String, mailUid: String): Flow<GenericOrderWithShipments?>

    /**
     * Loads the order and, through the generic_order_shipment junction, its shipments in one
     * transaction.
     */
    @Transaction
    @Query("SELECT * FROM generic_order WHERE genericOrderId = :genericOrderId")
    fun getGenericOrderWithShipments(genericOrderId: String): GenericOrderWithShipments
}

@Dao
interface GenericOrderMetaDao {

    /**
     * Ids of rows hidden from the paged list by markItemToDelete or markToDelete that have not
     * been removed yet.
     */
    @Query("SELECT genericOrderId FROM generic_order_meta WHERE accountUid = :accountUid AND markedToDelete = 1")
    fun getOrderIdsMarkedToDelete(accountUid: String): List<String>

    /**
     * Deletes only rows of type order, shipment or mail, so the account's other rows, such as ad
     * placeholders, survive.
     */
    @Query("DELETE FROM generic_order_meta WHERE accountUid = :accountUid AND $NOT_AD")
    fun deleteIfNotAd(accountUid: String)

    @Upsert
    fun insertOrUpdate(metas: List<GenericOrderMetaEntity>)

    /** The account's list, newest first, without the rows being deleted. */
    @Query("SELECT * FROM generic_order_meta WHERE accountUid = :accountUid AND markedToDelete = 0 ORDER BY sortDate DESC")
    fun getGenericOrdersByAccountUid(accountUid: String): DataSource.Factory<Int, GenericOrderMetaEntity>

    /**
     * Passing false brings a row back into the paged list. An id with no row changes nothing.
     */
    @Query("UPDATE generic_order_meta SET markedToDelete = :markedToDelete WHERE genericOrderId = :genericOrderId")
    suspend fun markItemToDelete(markedToDelete: Boolean, genericOrderId: String)

    /**
     * Same as above for many ids. An empty list updates nothing.
     */
    @Query("UPDATE generic_order_meta SET markedToDelete = :markedToDelete WHERE genericOrderId IN (:genericOrderIds)")
    suspend fun markToDelete(markedToDelete: Boolean, genericOrderIds: List<String>)

    /**
     * Room returns an empty list, not null, when no row matches.
     */
    @Query("SELECT * FROM generic_order_meta WHERE accountUid = :accountUid AND type IN (:types)")
    fun getGenericOrdersByTypeForAccountId(accountUid: String, types: List<String>): List<GenericOrderMetaEntity>?

    /** Rewrites the account's rows unchanged, so their observers read them again. */
    @Query("UPDATE generic_order_meta SET accountUid = accountUid WHERE accountUid = :accountUid")
    suspend fun triggerUIUpdate(accountUid: String)

    /**
     * Removes marked rows of every account, not only one.
     */
    @Query("DELETE FROM generic_order_meta WHERE markedToDelete = 1")
    suspend fun deleteMarkedGenericOrders()

    /**
     * Deletes by the primary key genericOrderId. The other fields of the passed rows are not
     * compared.
     */
    @Delete
    fun deleteAds(ads: List<GenericOrderMetaEntity>)

    /**
     * Includes rows marked to delete, unlike the paged query.
     */
    @Query("SELECT * FROM generic_order_meta WHERE accountUid = :accountUid AND $NOT_AD ORDER BY sortDate DESC")
    fun getAllOrders(accountUid: String): List<GenericOrderMetaEntity>

    /**
     * REPLACE deletes a conflicting row and inserts the new one, unlike the upserts, which update
     * in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(metas: List<GenericOrderMetaEntity>)

    /**
     * The complement of NOT_AD: every row whose type is none of order, shipment or mail.
     */
    @Query("SELECT * FROM generic_order_meta WHERE accountUid = :accountUid AND NOT $NOT_AD")
    fun getOrderAds(accountUid: String): List<GenericOrderMetaEntity>
}

@Dao
interface ShipmentDao {

    @Query("DELETE FROM shipment WHERE accountUid = :accountUid")
    fun deleteAll(accountUid: String)

    @Upsert
    fun insertOrUpdate(shipments: List<ShipmentEntity>)

    /**
     * EXISTS yields 0 or 1, which Room maps to the Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM shipment WHERE shipmentId = :shipmentId)")
    fun shipmentExists(shipmentId: String): Boolean
}

@Dao
interface TrackingDao {

    /**
     * The key is shipmentId plus timestamp, so an event inserted again at the same time overwrites
     * the old one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAndReplace(trackings: List<TrackingEntity>)

    @Query("SELECT * FROM tracking WHERE shipmentId = :shipmentId ORDER BY timestamp DESC")
    fun getTrackingHistory(shipmentId: String): List<TrackingEntity>
}

@Dao
interface GenericOrderShipmentCrossRefDao {

    /**
     * Links are keyed by the pair, so upserting an existing link still leaves one row.
     */
    @Upsert
    fun insertOrUpdate(crossRefs: List<GenericOrderShipmentCrossRefEntity>)
}

@Dao
interface FolderMetaDao {

    /**
     * One row per account, so this overwrites the account's lastSynced.
     */
    @Upsert
    fun insertOrUpdate(folderMetas: List<FolderMetaEntity>)

    /**
     * Null when the account has no folder_meta row.
     */
    @Query("SELECT lastSynced FROM folder_meta WHERE accountUid = :accountUid")
    suspend fun getLastSynced(accountUid: String): Long?
}
