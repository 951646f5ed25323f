/*
 * Room DAO for mailSearch rows, adding nothing to BaseDao.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import com.meltarix.portal.android.database.room.entities.MailSearchEntity

@Dao
abstract class MailSearchDao : BaseDao<MailSearchEntity>()
