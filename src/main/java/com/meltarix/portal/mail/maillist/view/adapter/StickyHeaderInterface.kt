package com.meltarix.portal.mail.maillist.view.adapter

import android.content.Context
import android.view.View

/**
 * A list whose section headers stay pinned at the top while their section scrolls under them.
 */
interface StickyHeaderInterface {
    /**
     * True at section header positions. The sticky decoration uses it to find the header that
     * pushes the pinned one up.
     */
    fun isHeader(itemPosition: Int): Boolean

    /**
     * The position of the header of the section the item is in; -1 when there is none.
     */
    fun getHeaderPositionForItem(itemPosition: Int): Int

    /**
     * Shows the header at the position in the pinned header view.
     */
    fun bindHeaderData(context: Context, header: View, headerPosition: Int)
}
