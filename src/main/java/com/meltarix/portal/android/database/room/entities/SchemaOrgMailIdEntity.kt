/*
 * Room row holding only a mail id, present when that mail carries schema.org data; its foreign key
 * updates or deletes it along with the mail row.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Marks a mail that carries schema.org data.
 */
@Entity(
    tableName = "SchemaOrgMailId",
    foreignKeys = [
        ForeignKey(
            entity = MailEntity::class,
            parentColumns = ["_id"],
            childColumns = ["mailId"],
            onUpdate = ForeignKey.CASCADE,
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
/**
 * mailId is both primary key and foreign key, so a mail has at most one row.
 */
data class SchemaOrgMailIdEntity(
    @PrimaryKey val mailId: Long,
)
