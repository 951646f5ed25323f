package com.meltarix.portal.android.mail.draftsync.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A draft of an account; its content is in its revisions, the latest one counting. [uid] is the
 * mail service's id once uploaded.
 */
@Entity(tableName = "draft", indices = [Index("uid")])
data class Draft(
    @PrimaryKey(autoGenerate = true) val id: Long? = null,
    val accountId: Long,
    val uid: String?,
    var flagged: Boolean = false,
    var read: Boolean = false,
    val hiddenState: Int = HiddenState.VISIBLE.ordinal,
)
