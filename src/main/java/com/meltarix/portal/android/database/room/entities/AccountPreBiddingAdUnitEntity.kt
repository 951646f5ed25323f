package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity

/**
 * The Criteo ad unit the ad server names for an account's folder section, bid on before the next
 * inbox-ad download.
 */
@Entity(tableName = "accountPreBiddingAdUnit", primaryKeys = ["accountUuid", "category"])
data class AccountPreBiddingAdUnitEntity(
    val accountUuid: String,
    val category: String,
    val adUnit: String,
)
