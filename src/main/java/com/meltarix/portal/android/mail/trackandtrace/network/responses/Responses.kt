/*
 * Response bodies of the track-and-trace service, with defaults so missing lists and counts arrive
 * empty or zero, plus the mappers that turn them into the store's entities for one account.
 */
package com.meltarix.portal.android.mail.trackandtrace.network.responses

import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderMetaEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.ShipmentEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.TrackingEntity

data class GenericOrdersListResponse(val genericOrders: List<GenericOrderResponse> = emptyList())

/**
 * A generic order: [type] "order", "shipment" or "mail"; [referenceId] is the order's id, or for a
 * single mail the mail's id at the mail service; [mailUids] are the remote uids of its mails.
 */
data class GenericOrderResponse(
    val genericOrderId: String,
    val type: String,
    val referenceId: String,
    val shopName: String? = null,
    val orderNumber: String? = null,
    val modificationTime: Long? = null,
    val unreadMailCount: Int = 0,
    val mailUids: List<String> = emptyList(),
    val shipments: List<ShipmentResponse> = emptyList(),
)

data class ShipmentResponse(val shipmentId: String, val trackingNumber: String, val carrierCode: String, val status: String? = null)

data class TrackingHistoryResponse(val trackingHistory: List<TrackingResponse> = emptyList())

data class TrackingResponse(val timestamp: Long, val status: String, val location: String? = null)

/**
 * Copies the fields as they are. The accountUid comes from the caller, because the response
 * carries none.
 */
fun GenericOrderResponse.mapToDatabaseEntity(accountUid: String) =
    GenericOrderEntity(genericOrderId, accountUid, type, shopName, orderNumber, modificationTime, unreadMailCount, mailUids)

/**
 * A missing modificationTime gives sortDate 0, so that row sorts last in the newest-first list.
 */
fun GenericOrderResponse.mapToGenericOrderMetaEntity(accountUid: String, markedToDelete: Boolean) =
    GenericOrderMetaEntity(genericOrderId, accountUid, type, referenceId, modificationTime ?: 0L, markedToDelete)

fun ShipmentResponse.mapToDatabaseEntity(accountUid: String) = ShipmentEntity(shipmentId, accountUid, trackingNumber, carrierCode, status)

/**
 * Events are keyed by shipmentId and timestamp, so two events of one shipment with the same
 * timestamp end up as the one inserted last under TrackingDao's REPLACE.
 */
fun TrackingResponse.mapToDatabaseEntity(shipmentId: String) = TrackingEntity(shipmentId, timestamp, status, location)
