package com.meltarix.portal.android.onlinestorage.shares

import android.content.Context
import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The address others open a link share at.
 */
class ShareUrlConstructor(private val context: Context) {
    /**
     * The hash is appended without encoding.
     */
    fun constructShareUrl(shareHash: String): String = context.getString(R.string.smartdrive_share_base_url) + shareHash
}
