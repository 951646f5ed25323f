package com.meltarix.portal.android.mail.tracking

/**
 * A list that tells the uuid of the mail at a position; an empty string for a row without one.
 */
interface ItemUuidCallback {
    /**
     * Rows without a mail give an empty string, never an exception.
     */
    fun getItemUuid(position: Int): String
}
