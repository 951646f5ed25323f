package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao

/**
 * The mail database's DAO for SQL that callers build themselves.
 */
@Dao
interface RawDao
