package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.model.MessageType
import java.util.UUID

/**
 * An inbox ad as the ad server handed it out for one account and folder section ([folder]); it is
 * shown at its 1-based [position] in the mail list until [expiresAt] (epoch milliseconds). The
 * tracking URLs are fired when it is deleted, shown and clicked.
 */
@Entity(tableName = "inboxAd", indices = [Index(value = ["uuid"], unique = true)])
data class InboxAdData(
    val position: Int,
    val sender: String,
    val subject: String,
    val preview: String,
    val promotext: String,
    val type: MessageType,
    val contentUrl: String,
    val optoutUrl: String,
    val targeting: Map<String, String>,
    val expiresAt: Long,
    val imageUrl: String,
    val highUri: String,
    val deleteUrls: List<String>,
    val displayUrls: List<String>,
    val clickUrls: List<String>,
    val resource: Boolean,
    val accountUuid: String,
    val refreshCache: Boolean,
    val creationDate: Long,
    val campaignId: String,
    val bannerId: String,
    val folder: String,
    val closeButtonDelay: Long,
    val isFallbackAd: Boolean,
    val ppid: String,
    val showVisuals: Boolean = false,
    val parentAdUid: String = "",
    var read: Boolean = false,
    var deleted: Boolean = false,
    val uuid: String = UUID.randomUUID().toString(),
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
