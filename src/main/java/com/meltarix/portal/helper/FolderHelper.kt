package com.meltarix.portal.helper

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder

object FolderHelper {

    /**
     * The folder's type as the mail service names it ([FolderTypes]); an unknown folder is of
     * [FolderTypes.FOLDER_TYPE_UNDEFINED]. Reads the database: not for the main thread.
     */
    @JvmStatic
    fun getFolderServiceType(folder: Folder.ImapFolder): Int =
        ComponentProvider.getApplicationComponent().getMailDatabase().folderDao().getFolderById(folder.folderId)?.type
            ?: FolderTypes.FOLDER_TYPE_UNDEFINED

    /**
     * Inbox ads show in the inbox and the smart-inbox categories.
     */
    @JvmStatic
    fun isInboxAdAllowed(folderType: Int): Boolean =
        folderType in FolderTypes.UNIFIED_INBOX_FOLDERS || FolderTypes.isSmartInboxFolderType(folderType)
}
