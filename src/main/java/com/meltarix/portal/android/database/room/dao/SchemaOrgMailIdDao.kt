/*
 * Room DAO that records which mails carry schema.org data and tells which mail ids of a batch are
 * recorded.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.SchemaOrgMailIdEntity

@Dao
abstract class SchemaOrgMailIdDao : BaseDao<SchemaOrgMailIdEntity>() {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSchemaOrgMailIdBlocking(entities: List<SchemaOrgMailIdEntity>)

    /**
     * Returns only those of the given ids that have a row; an id without one is simply absent from
     * the result.
     */
    @Query("SELECT mailId FROM SchemaOrgMailId WHERE mailId IN (:mailIds)")
    abstract fun getSchemaOrgMailIds(mailIds: List<Long>): List<Long>
}
