/*
 * Room row for one discount offer of a mail, tied to the mail by a foreign key that cascades id
 * changes and deletions.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import java.time.LocalDateTime

/**
 * A discount code a trusted sender's mail offers, with when it is valid.
 */
@Entity(
    tableName = "trusteddialogdiscountoffer",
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
 * startsAt and endsAt are stored in columns availabilityStarts and availabilityEnds; only endsAt
 * may be null. Room stores LocalDateTime only through a type converter.
 */
data class TrustedDialogDiscountOfferEntity(
    @PrimaryKey(autoGenerate = true) val discountOfferId: Long = 0,
    val mailId: Long,
    val description: String,
    @ColumnInfo(name = "discountCode") val code: String,
    @ColumnInfo(name = "availabilityStarts") val startsAt: LocalDateTime,
    @ColumnInfo(name = "availabilityEnds") val endsAt: LocalDateTime?,
)
