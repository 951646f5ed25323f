package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.SchemaOrgMailIdEntity

@Dao
abstract class SchemaOrgMailIdDao : BaseDao<SchemaOrgMailIdEntity>()
