/*
 * Room row for one image of an inbox ad, deleted with its ad by the cascading foreign key on adId,
 * which the adId index serves.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An image of an inbox ad, gone with its ad.
 */
@Entity(
    tableName = "inboxAdImage",
    foreignKeys = [ForeignKey(entity = InboxAdData::class, parentColumns = ["id"], childColumns = ["adId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("adId")],
)
/**
 * width and height are nullable; trackingUrlsString is a List, which Room stores only through a
 * type converter.
 */
data class InboxAdImage(
    val adId: Long,
    val imageUrl: String,
    val clickUrl: String,
    val trackingUrlsString: List<String>,
    val width: Int?,
    val height: Int?,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
