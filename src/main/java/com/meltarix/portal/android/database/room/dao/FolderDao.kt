package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.FolderEntity

@Dao
abstract class FolderDao : BaseDao<FolderEntity>()
