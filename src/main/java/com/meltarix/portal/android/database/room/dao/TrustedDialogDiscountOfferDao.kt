package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.TrustedDialogDiscountOfferEntity

@Dao
abstract class TrustedDialogDiscountOfferDao : BaseDao<TrustedDialogDiscountOfferEntity>()
