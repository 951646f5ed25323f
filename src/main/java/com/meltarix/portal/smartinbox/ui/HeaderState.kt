/*
 * Lists what the smart inbox header can show: loading, nothing, a clickable link from a string
 * resource or from literal text with an optional icon, or a shipment count with link text.
 */
package com.meltarix.portal.smartinbox.ui

import android.view.View
import androidx.annotation.StringRes

sealed class HeaderState {
    object Loading : HeaderState()
    object Empty : HeaderState()
    data class LinkText(val onViewClickListener: View.OnClickListener, val linkText: String,
                        val iconUrl: String? = null, val suppressTinting: Boolean) : HeaderState()

    data class Link(val onViewClickListener: View.OnClickListener, @StringRes val linkTextRes: Int) : HeaderState()
    data class MultiShipment(val numberOfShipments: Int, @StringRes val linkTextRes: Int) : HeaderState()
}
