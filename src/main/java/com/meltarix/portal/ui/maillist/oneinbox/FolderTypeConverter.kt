/*
 * Maps a folder type constant to one of six drawable icons, so related types share one icon, such
 * as all outgoing folders or trash and spam.
 */
package com.meltarix.portal.ui.maillist.oneinbox

import androidx.annotation.DrawableRes
import com.meltarix.portal.android.mail.types.FolderTypes
import de.web.mobile.android.mail.R

/**
 * Gives a folder type (FolderTypes) its icon.
 */
open class FolderTypeConverter {
    companion object {
        /**
         * JvmStatic lets Java callers use the method on the class without going through Companion.
         */
        @JvmStatic
        @DrawableRes
        fun getIconResForFolderType(folderType: Int): Int = when (folderType) {
            FolderTypes.FOLDER_TYPE_INBOX -> R.drawable.ic_folder_inbox
            FolderTypes.FOLDER_TYPE_DRAFTS, FolderTypes.FOLDER_TYPE_SENT, FolderTypes.FOLDER_TYPE_OUTBOX -> R.drawable.ic_folder_outgoing
            FolderTypes.FOLDER_TYPE_TRASH, FolderTypes.FOLDER_TYPE_SPAM -> R.drawable.ic_folder_trash
            FolderTypes.FOLDER_TYPE_FAVORITES, FolderTypes.FOLDER_TYPE_UNREAD -> R.drawable.ic_folder_favorites
            // Every smart-inbox category shares the category icon, the undefined one included, and
            // any unlisted type gets the plain folder icon.
            FolderTypes.FOLDER_TYPE_NEWSLETTER, FolderTypes.FOLDER_TYPE_ORDERS, FolderTypes.FOLDER_TYPE_GENERAL,
            FolderTypes.FOLDER_TYPE_SOCIAL_MEDIA, FolderTypes.FOLDER_TYPE_UNDEFINED_SMART_FOLDER,
            FolderTypes.FOLDER_TYPE_CONTRACTS -> R.drawable.ic_folder_category
            else -> R.drawable.ic_folder
        }
    }
}
