package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity

@Dao
abstract class TrustedDialogImageDao : BaseDao<TrustedDialogImageEntity>()
