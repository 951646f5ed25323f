package com.meltarix.portal.android.onlinestorage.utils.ui

import com.meltarix.portal.android.onlinestorage.module.R

/**
 * The icon of a file, whatever its name and type.
 */
object IconHelper {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getFileIconRes(name: String, mimeType: String?): Int = R.drawable.ic_mail_attachment
}
