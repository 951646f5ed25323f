package com.meltarix.portal.android.mail.tracking2.internal.storage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored event of an account, as the JSON it is sent with.
 */
@Entity(tableName = "tracking_event")
data class TrackingEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val accountUid: String,
    val timestamp: Long,
    val event: String,
)
