/*
 * Builds the orders list's Order from a stored generic order and its linked shipments, reading
 * each shipment's tracking history from the tracking table along the way.
 */
package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.database.dao.TrackingDao
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.GenericOrderWithShipments
import java.util.Date

/**
 * Turns stored orders into the list's [Order]s, with each shipment's tracking history.
 */
class ShippableConverter(private val trackingDao: TrackingDao) {

    /**
     * Runs on the caller's thread and queries the DAO once per shipment, so an order with three
     * shipments costs three history reads. A null modificationTime gives a null timestamp.
     */
    fun convertEntityToOrderWithTracking(genericOrderWithShipments: GenericOrderWithShipments): Order =
        with(genericOrderWithShipments.genericOrder) {
            Order(
                orderId = genericOrderId,
                shopName = shopName,
                orderNumber = orderNumber,
                orderModificationTimestamp = modificationTime?.let(::Date),
                unreadMailCount = unreadMailCounts,
                mailUids = mailUids,
                shipments = genericOrderWithShipments.shipments.map {
                    // The history arrives newest event first, because the DAO sorts by timestamp
                    // descending.
                    Shipment(it.shipmentId, it.trackingNumber, it.carrierCode, it.status, trackingDao.getTrackingHistory(it.shipmentId))
                },
            )
        }
}
