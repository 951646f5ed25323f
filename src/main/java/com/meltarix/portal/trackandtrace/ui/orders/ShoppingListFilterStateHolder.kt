package com.meltarix.portal.trackandtrace.ui.orders

import com.meltarix.portal.trackandtrace.ui.orders.viewmodel.OrderFilter

/**
 * Keeps the shopping list's filters while the list itself is gone.
 */
interface ShoppingListFilterStateHolder {
    /**
     * Gets the whole set of chosen filters after each change, possibly empty.
     */
    fun setFilterState(filters: Set<OrderFilter>)
}
