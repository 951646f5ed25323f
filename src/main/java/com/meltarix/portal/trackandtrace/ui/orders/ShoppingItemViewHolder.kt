/*
 * Binds one OrderRepresentation into an order row of the shopping list. The views are looked up
 * once when the holder is made, and bind overwrites each of them every time the RecyclerView
 * reuses the row. The shipment lines are not part of the layout: they are built as plain TextViews
 * inside a LinearLayout at bind time.
 */
package com.meltarix.portal.trackandtrace.ui.orders

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails
import com.meltarix.portal.trackandtrace.OrderRepresentation
import com.meltarix.portal.trackandtrace.ShoppingListItemClickType
import com.meltarix.portal.ui.utils.MailTimeFormatter
import de.web.mobile.android.mail.R

/**
 * An order row: the shop's badge and name (bold while the order has unread mails), the order's
 * number and date, and a line for each shipment with its tracking number and latest state.
 */
@Suppress("UNUSED_PARAMETER")
class ShoppingItemViewHolder(
    view: View,
    private val contactBadgeHelper: ContactBadgeHelper,
    shipmentViewEventHandler: (uuid: String, trackingNumber: String, carrierCode: String) -> Unit,
    private val mailTimeFormatter: MailTimeFormatter,
    itemClickCallback: (ShoppingListItemClickType) -> Unit,
) : RecyclerView.ViewHolder(view) {

    private val badge: ImageView = view.findViewById(R.id.contactBadge)
    private val shopName: TextView = view.findViewById(R.id.shopName)
    private val date: TextView = view.findViewById(R.id.date)
    private val orderNumber: TextView = view.findViewById(R.id.orderNumber)
    private val shipments: LinearLayout = view.findViewById(R.id.shipments)

    fun bind(representation: OrderRepresentation) {
        val order = representation.order
        // The badge is drawn from the shop name, with no animation and not selected.
        contactBadgeHelper.bindBadge(badge, representation.shopName, false, ContactBadgeAnimationDetails(shouldAnimate = false, selected = false))
        shopName.text = representation.shopName
        // The typeface is set both ways because rows are recycled. Otherwise a row that showed an
        // unread order would stay bold for the next order.
        shopName.setTypeface(null, if (order.unreadMailCount > 0) Typeface.BOLD else Typeface.NORMAL)
        // A missing modification timestamp gives an empty date instead of leaving the previous
        // order's text. A present one is formatted from its time value.
        date.text = order.orderModificationTimestamp?.let { mailTimeFormatter.format(it.time) }.orEmpty()
        orderNumber.text = order.orderNumber.orEmpty()
        // Clearing first stops a recycled row from keeping the lines of its last order. For
        // example, a row reused from an order with three shipments for one with a single shipment
        // ends with one line.
        shipments.removeAllViews()
        // Each entry splits into a shipment and its state. The string resource puts the tracking
        // number and the state into one line, in the order shipmentStates gives.
        representation.shipmentStates.forEach { (shipment, state) ->
            shipments.addView(TextView(itemView.context).apply { text = context.getString(R.string.shopping_item_shipment, shipment.trackingNumber, state) })
        }
    }
}
