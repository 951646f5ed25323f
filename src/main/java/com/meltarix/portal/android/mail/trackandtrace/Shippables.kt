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

data class Order(
    val orderId: String,
    val shopName: String?,
    val orderNumber: String?,
    val orderModificationTimestamp: Date?,
    val unreadMailCount: Int,
    val mailUids: List<String>,
    val shipments: List<Shipment>,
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

    val internalDate: Long get() = mailListEntity.internalDate

    var trustedConfiguration: TrustedConfiguration? = null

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
 * An ad's place in the orders list.
 */
interface OrderAdShippable : Shippable {
    val genericOrderId: String
    val accountUid: String
    val type: String
}

data class OrderInboxAdItem(override val genericOrderId: String, override val accountUid: String, override val type: String) : OrderAdShippable

data class OrderPibaAdItem(override val genericOrderId: String, override val accountUid: String, override val type: String) : OrderAdShippable

class TrackAndTraceException(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * The mails by their remote uid.
 */
fun toRemoteUidToMailEntityMap(mails: List<MailEntity>): Map<String, MailEntity> = mails.associateBy { it.remoteMailUid }
