package com.meltarix.portal.ui.maillist.oneinbox

import androidx.annotation.DrawableRes
import de.web.mobile.android.mail.R

/**
 * Gives a folder type (FolderTypes) its icon.
 */
open class FolderTypeConverter {
    companion object {
        @JvmStatic
        @DrawableRes
        fun getIconResForFolderType(folderType: Int): Int = when (folderType) {
            0 -> R.drawable.ic_folder_inbox
            1, 2, 4 -> R.drawable.ic_folder_outgoing
            3, 5 -> R.drawable.ic_folder_trash
            9, 18 -> R.drawable.ic_folder_favorites
            10, 11, 12, 14, 16, 17 -> R.drawable.ic_folder_category
            else -> R.drawable.ic_folder
        }
    }
}
