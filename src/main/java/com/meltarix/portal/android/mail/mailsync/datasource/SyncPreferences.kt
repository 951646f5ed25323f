package com.meltarix.portal.android.mail.mailsync.datasource

import android.content.Context

/**
 * The debug drawer's overrides of the sync's page size and keep limit.
 */
class SyncPreferences(context: Context) {

    private val preferences = context.getSharedPreferences("debug.targeting", Context.MODE_PRIVATE)

    val isDebugOverrideEnabled: Boolean
        get() = preferences.getBoolean("mail_sync_debug_override", false)

    /**
     * The page size is 10 and the keep limit is 100 until set. Both are read on every access, so a
     * change applies at once.
     */
    val debugPageSize: Int
        get() = preferences.getInt("mail_sync_debug_page_size", 10)

    val debugSyncPoint: Int
        get() = preferences.getInt("mail_sync_debug_max_sync_point", 100)
}
