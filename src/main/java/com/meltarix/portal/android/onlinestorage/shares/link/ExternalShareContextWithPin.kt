/*
 * Bundles a share context with its PIN, which stays null when no PIN was stored.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ExternalShareContextWithPin(
    val externalShareContext: ExternalShareContext,
    val pin: String?
): Parcelable
