package com.meltarix.portal.trackandtrace

import com.meltarix.portal.mail.maillist.data.MailListItem

/**
 * A click on a row of the orders list.
 */
sealed class ShoppingListItemClickType {

    /**
     * An inbox ad of the list, Criteo's included, was clicked.
     */
    data class OrderInboxAdClick(val item: MailListItem) : ShoppingListItemClickType()
}
