package com.meltarix.portal.android.onlinestorage.shares.link

/**
 * A link share as the service tells of it: its hash, whether it lets others write, its expiry in
 * epoch millis (-1 for none) and whether a PIN guards it.
 */
data class ShareInfo(
    val shareHash: String,
    val writable: Boolean,
    val expiration: Long,
    val pinProtected: Boolean,
)
