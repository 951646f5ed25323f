/*
 * Room DAO for the faq table, whose one public write swaps the whole stored list at once.
 */
package com.meltarix.portal.helpandfeedback.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.meltarix.portal.helpandfeedback.entities.FAQEntity

@Dao
abstract class FAQDao {

    /**
     * Replaces the stored FAQ entries with [entities].
     */
    @Transaction
    open fun updateFaqEntities(entities: List<FAQEntity>) {
        // Clearing first drops entries missing from the new list; if the insert then fails, the
        // transaction rolls the delete back.
        deleteAll()
        insert(entities)
    }

    @Query("DELETE FROM faq")
    protected abstract fun deleteAll()

    @Insert
    protected abstract fun insert(entities: List<FAQEntity>)
}
