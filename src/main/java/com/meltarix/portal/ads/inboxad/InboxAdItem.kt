/*
 * A list entry that optionally carries a stored ad and is ordered by its internalDate like other
 * items.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData

data class InboxAdItem @JvmOverloads constructor(
    override val internalDate: Long,
    val inboxAdResponse: InboxAdData? = null
) : Item(internalDate)
