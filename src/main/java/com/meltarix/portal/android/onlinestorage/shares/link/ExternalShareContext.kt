/*
 * Parcelable pair of owner id and share hash that identifies one external share.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ExternalShareContext(
    val ownerId: String,
    val shareHash: String
): Parcelable
