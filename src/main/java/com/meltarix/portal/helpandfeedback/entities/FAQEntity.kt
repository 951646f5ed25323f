package com.meltarix.portal.helpandfeedback.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One FAQ entry; an id of 0 lets the database assign one.
 */
@Entity(tableName = "faq")
data class FAQEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val title: String,
    val action: String?,
)
