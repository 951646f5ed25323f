package com.meltarix.portal.mail.maillist.view.adapter

/**
 * A row that holds resources (running loads, listeners) to release when it leaves the screen.
 */
interface DisposableViewHolder {
    /**
     * Release what the row holds. The holders here can still be bound again afterwards.
     */
    fun disposeResources()
}
