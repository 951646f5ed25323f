package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity

@Dao
abstract class VirtualFolderDao : BaseDao<VirtualFolderEntity>()
