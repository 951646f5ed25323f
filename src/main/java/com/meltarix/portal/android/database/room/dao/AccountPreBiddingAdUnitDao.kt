/*
 * Stores, per account and category, the Criteo ad unit to bid on. Reads suspend and writes block.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity

@Dao
interface AccountPreBiddingAdUnitDao {
    /**
     * Returns null when no row exists for this account and category.
     */
    @Query("SELECT adUnit FROM accountPreBiddingAdUnit WHERE accountUuid = :accountUuid AND category = :category")
    suspend fun getPreBiddingAdUnitByAccountUuidAndCategory(accountUuid: String, category: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBlocking(entity: AccountPreBiddingAdUnitEntity)
}
