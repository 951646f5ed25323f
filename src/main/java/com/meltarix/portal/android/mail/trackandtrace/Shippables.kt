package com.meltarix.portal.android.mail.trackandtrace

import android.content.Context
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.trackandtrace.database.entities.tables.TrackingEntity
import com.meltarix.portal.android.mail.trusteddialog.TrustedConfiguration
import java.util.Date

/**
 * A row of the orders list.
 */
interface Shippable

/**
 * An order; an ad's place in the list is an order of its own, known by its id only.
 */
data class Order(
    val orderId: String,
    val shopName: String? = null,
    val orderNumber: String? = null,
    val orderModificationTimestamp: Date? = null,
    val unreadMailCount: Int = 0,
    val mailUids: List<String> = emptyList(),
    val shipments: List<Shipment> = emptyList(),
) : Shippable

/**
 * A shipment with its tracking history, newest event first.
 */
data class Shipment(
    val shipmentId: String,
    val trackingNumber: String,
    val carrierCode: String,
    val status: String?,
    val trackingHistory: List<TrackingEntity>,
)

/**
 * A shopping mail that belongs to no order.
 */
class Mail(val genericOrderId: String, val mailListEntity: MailListEntity, val attachments: List<AttachmentEntity>) : Shippable {

    /**
     * Read from the list entity on every access, so it always matches that entity.
     */
    val internalDate: Long get() = mailListEntity.internalDate

    val mailUid: String get() = mailListEntity.remoteMailUid

    /**
     * Not part of the constructor; it stays null until someone sets it.
     */
    var trustedConfiguration: TrustedConfiguration? = null

    /**
     * A mail with no entry in [attachmentMap] gets an empty attachment list, not null.
     */
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun fromMailListEntity(
            genericOrderId: String,
            mailListEntity: MailEntity,
            attachmentMap: Map<Long, List<AttachmentEntity>>,
            context: Context,
        ) = Mail(genericOrderId, mailListEntity, attachmentMap[mailListEntity.id].orEmpty())
    }
}

/**
 * A row whose order or mail is not there (yet).
 */
class EmptyOrder : Shippable

/**
 * An ad's place in the orders list: [genericOrderId] is the remote uid of the ad's row in the mail
 * store, [type] its mail type.
 */
interface OrderAdShippable : Shippable {
    val genericOrderId: String
    val accountUid: String
    val type: String
    /**
     * Same as [type] unless an implementation overrides it.
     */
    val mailType: String get() = type
}

/**
 * A data class, so two items with the same id, account and type are equal.
 */
data class OrderInboxAdItem(override val genericOrderId: String, override val accountUid: String, override val type: String) : OrderAdShippable {
    /**
     * An order with only the id set; every other field keeps its default.
     */
    val order = Order(genericOrderId)
}

/**
 * A Google or Criteo ad's place.
 */
data class OrderPibaAdItem(override val genericOrderId: String, override val accountUid: String, override val type: String) : OrderAdShippable {
    val order: Order? = Order(genericOrderId)
}

/**
 * A failure of the track-and-trace module, with its cause when there is one.
 */
class TrackAndTraceException(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * The mails by their remote uid.
 */
fun toRemoteUidToMailEntityMap(mails: List<MailEntity>): Map<String, MailEntity> = mails.associateBy { it.remoteMailUid }
