package com.meltarix.portal.trackandtrace.ui.orders.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A filter of the shopping list.
 */
@Parcelize
enum class OrderFilter : Parcelable {
    /**
     * Parcelable so a set of filters can travel in the fragment's arguments as a list.
     */
    UNREAD,
    ATTACHMENT,
}
