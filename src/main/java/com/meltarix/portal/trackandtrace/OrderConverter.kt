package com.meltarix.portal.trackandtrace

import com.meltarix.portal.android.mail.trackandtrace.Mail
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.OrderAdShippable
import com.meltarix.portal.android.mail.trackandtrace.Shipment
import com.meltarix.portal.mail.maillist.ads.ProgrammaticInboxAdLoaderWrapper
import com.meltarix.portal.mail.maillist.data.MailListCriteoInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.model.MessageType

/**
 * What an order row shows: the order, its shop's name, and each shipment with its latest state.
 */
data class OrderRepresentation(val order: Order, val shopName: String, val shipmentStates: List<Pair<Shipment, String>>)

/**
 * Turns the orders list's items into what their rows show.
 */
class OrderConverter {

    /**
     * A shipment's state is its newest tracking event's, or the one the order came with.
     */
    fun convertOrderToRepresentation(order: Order) = OrderRepresentation(
        order,
        order.shopName.orEmpty(),
        order.shipments.map { it to (it.trackingHistory.firstOrNull()?.status ?: it.status.orEmpty()) },
    )

    /**
     * Only the mail's list entity is converted. The unread and starred flags are copied as they
     * are stored.
     */
    @Suppress("UNUSED_PARAMETER")
    fun convertMailToRepresentation(mail: Mail, contactBadgeHelper: ContactBadgeHelper) = with(mail.mailListEntity) {
        MailListMailItem(
            id = id,
            accountId = accountId,
            uuid = remoteMailUid,
            sender = sender,
            subject = subject.orEmpty(),
            preview = preview.orEmpty(),
            internalDate = internalDate,
            isUnread = isUnread,
            isStarred = isStarred,
            hasAttachments = mail.attachments.isNotEmpty(),
        )
    }

    /**
     * The ad's row as the mail list shows it, or null while its ad is not loaded.
     */
    fun convertOrderAdShippableItemToMailListItem(adLoaderWrapper: ProgrammaticInboxAdLoaderWrapper, item: OrderAdShippable): MailListItem? {
        // The ad is looked up by the item's order id, and an ad that has not loaded yet produces
        // no row.
        val ad = adLoaderWrapper.getAd(item.genericOrderId) ?: return null
        // The Google and Criteo types get their own row kinds, which carry only the ad's id. Any
        // other type gets a plain ad row with sender and subject.
        return when {
            MessageType.isGoogleAd(item.mailType) -> MailListGoogleInboxAdItem(ad.id)
            MessageType.isCriteoAd(item.mailType) -> MailListCriteoInboxAdItem(ad.id)
            else -> MailListInboxAdItem(ad.id, ad.sender, ad.subject.orEmpty())
        }
    }
}
