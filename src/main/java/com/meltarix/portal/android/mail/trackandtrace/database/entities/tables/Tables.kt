package com.meltarix.portal.android.mail.trackandtrace.database.entities.tables

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Junction
import androidx.room.PrimaryKey
import androidx.room.Relation

/**
 * An order, a shipment without an order, or a single shopping mail, as the service groups them;
 * [mailUids] are the remote uids of its mails.
 */
@Entity(tableName = "generic_order")
data class GenericOrderEntity(
    @PrimaryKey val genericOrderId: String,
    val accountUid: String,
    val type: String,
    val shopName: String?,
    val orderNumber: String?,
    val modificationTime: Long?,
    val unreadMailCounts: Int,
    val mailUids: List<String>,
)

/**
 * One row of an account's orders list: a generic order ("order", "shipment", "mail") by its
 * [referenceId] (the order's id, or the mail's id at the mail service), or an ad placeholder.
 */
@Entity(tableName = "generic_order_meta")
data class GenericOrderMetaEntity(
    @PrimaryKey val genericOrderId: String,
    val accountUid: String,
    val type: String,
    val referenceId: String,
    val sortDate: Long,
    val markedToDelete: Boolean = false,
)

/**
 * A shipment. Through the cross-ref table it can belong to more than one generic order.
 */
@Entity(tableName = "shipment")
data class ShipmentEntity(
    @PrimaryKey val shipmentId: String,
    val accountUid: String,
    val trackingNumber: String,
    val carrierCode: String,
    val status: String?,
)

/**
 * Links a generic order to a shipment. The pair is the key, so each link is stored only once.
 */
@Entity(tableName = "generic_order_shipment", primaryKeys = ["genericOrderId", "shipmentId"])
data class GenericOrderShipmentCrossRefEntity(val genericOrderId: String, val shipmentId: String)

/**
 * One event of a shipment's tracking history.
 */
@Entity(tableName = "tracking", primaryKeys = ["shipmentId", "timestamp"])
data class TrackingEntity(val shipmentId: String, val timestamp: Long, val status: String, val location: String?)

/**
 * When an account's orders were last synced.
 */
@Entity(tableName = "folder_meta")
data class FolderMetaEntity(@PrimaryKey val accountUid: String, val lastSynced: Long = System.currentTimeMillis())

data class GenericOrderWithShipments(
    @Embedded val genericOrder: GenericOrderEntity,
    @Relation(
        parentColumn = "genericOrderId",
        entityColumn = "shipmentId",
        associateBy = Junction(GenericOrderShipmentCrossRefEntity::class),
    )
    val shipments: List<ShipmentEntity>,
)
