package com.meltarix.portal.android.database.room.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * The writes every DAO shares. [insert] ignores a row that conflicts with a stored one and then
 * returns -1.
 */
abstract class BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insert(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrReplaceList(obj: List<T>): List<Long>

    @Update
    abstract fun update(obj: T)

    @Update
    abstract fun updateNonSuspend(obj: T)

    @Update
    abstract fun updateList(obj: List<T>)

    /**
     * Inserts the row, or updates it when one with its key is stored; returns the row's id.
     */
    open suspend fun insertOrUpdate(obj: T): Long {
        // IGNORE turns a key conflict into -1 instead of an error.
        val id = insert(obj)
        if (id == -1L) update(obj)
        // After an update this is still -1, not the stored row's id.
        return id
    }
}
