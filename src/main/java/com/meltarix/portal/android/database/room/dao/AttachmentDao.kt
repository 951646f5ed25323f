package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity

@Dao
abstract class AttachmentDao : BaseDao<AttachmentEntity>()
