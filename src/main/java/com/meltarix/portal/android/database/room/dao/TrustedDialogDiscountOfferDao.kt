/*
 * Room DAO that stores discount offers from trusted senders and reads them back for a batch of
 * mails.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.TrustedDialogDiscountOfferEntity

@Dao
abstract class TrustedDialogDiscountOfferDao : BaseDao<TrustedDialogDiscountOfferEntity>() {

    /**
     * With autoGenerate, a discountOfferId of 0 makes each insert a new row; REPLACE applies only
     * when a given discountOfferId already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertTrustedDialogDiscountOfferBlocking(entities: List<TrustedDialogDiscountOfferEntity>)

    /**
     * A mail may have several offers, and with no ORDER BY they come back in no set order.
     */
    @Query("SELECT * FROM trusteddialogdiscountoffer WHERE mailId IN (:mailIds)")
    abstract fun getDiscountOffersForMails(mailIds: List<Long>): List<TrustedDialogDiscountOfferEntity>
}
