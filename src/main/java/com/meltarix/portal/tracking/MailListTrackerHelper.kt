package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.types.FolderTypes

/**
 * The labels the mail list's pixels carry.
 */
object MailListTrackerHelper {

    /**
     * "foldername=" with the folder type's name (FolderTypes), "unified" for the unified inbox's
     * account, or the bare type number for a type without a name.
     */
    fun folderTypeToPixelLabel(folderType: Int, accountId: Long): String =
        MailListTrackerSections.LABEL_FOLDER_NAME + when {
            // The unified account wins over any folder type. A type missing from
            // FOLDER_TYPE_TO_NAME, for example 11, gives the prefix followed by "11".
            accountId == AccountManager.UNIFIED_ACCOUNT_ID -> "unified"
            else -> FolderTypes.FOLDER_TYPE_TO_NAME[folderType] ?: folderType.toString()
        }
}
