package com.meltarix.portal.helper

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Database-backed folder lookups for Java and Kotlin callers; the app component must be set before
 * any call.
 */
object FolderHelper {

    /**
     * The folder's type as the mail service names it ([FolderTypes]); an unknown folder is of
     * [FolderTypes.FOLDER_TYPE_UNDEFINED]. Reads the database: not for the main thread.
     */
    @JvmStatic
    fun getFolderServiceType(folder: Folder.ImapFolder): Int =
        folderDao().getFolderById(folder.folderId)?.type
            ?: FolderTypes.FOLDER_TYPE_UNDEFINED

    /**
     * The type of [folder] (FolderTypes); [FolderTypes.FOLDER_TYPE_UNDEFINED] when there is no
     * such folder. Reads the database: not for the main thread.
     */
    @JvmStatic
    fun getFolderType(folder: Folder): Int = when (folder) {
        is Folder.ImapFolder -> getFolderServiceType(folder)
        is Folder.VirtualFolder -> virtualFolderDao().getVirtualFolder(folder.folderId)
            ?.let { FolderTypes.convertVirtualFolderTypeToFolderType(it.type) } ?: FolderTypes.FOLDER_TYPE_UNDEFINED
        else -> FolderTypes.FOLDER_TYPE_UNDEFINED
    }

    /**
     * The name of [folder]; null when there is no such folder. Reads the database.
     */
    @JvmStatic
    fun getDisplayName(folder: Folder): String? = when (folder) {
        is Folder.ImapFolder -> folderDao().getFolderById(folder.folderId)?.name
        is Folder.VirtualFolder -> virtualFolderDao().getVirtualFolder(folder.folderId)?.name
        else -> null
    }

    /**
     * The account's folder of [folderType]: a smart-inbox category or filter is a virtual folder,
     * any other type a folder of the mail server. [Folder.Invalid] when the account has none.
     * The drawer asks from the main thread, so the lookup runs on the IO threads while it waits.
     */
    @JvmStatic
    fun getFolderForType(folderType: Int, accountId: Long): Folder = runBlocking(Dispatchers.IO) {
        // An account id with no account gives Folder.Invalid before any folder is looked up.
        val accountUuid = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId)?.uuid
            ?: return@runBlocking Folder.Invalid
        // A type with a name in this map is a virtual-folder type; any other type is looked up
        // among the server folders.
        val virtualType = FolderTypes.FOLDER_TYPE_TO_NAME[folderType]
        if (virtualType != null) {
            // A null from either lookup falls through to Folder.Invalid.
            virtualFolderDao().getVirtualFolderByType(accountUuid, virtualType)?.let { Folder.VirtualFolder(it.id) }
        } else {
            folderDao().getFolderByType(accountUuid, folderType)?.let { Folder.ImapFolder(it.id) }
        } ?: Folder.Invalid
    }

    /**
     * Fetched from the app component on every call rather than held.
     */
    private fun folderDao() = ComponentProvider.getApplicationComponent().getMailDatabase().folderDao()

    private fun virtualFolderDao() = ComponentProvider.getApplicationComponent().getMailDatabase().virtualFolderDao()

    /**
     * Inbox ads show in the inbox and the smart-inbox categories.
     */
    @JvmStatic
    fun isInboxAdAllowed(folderType: Int): Boolean =
        folderType in FolderTypes.UNIFIED_INBOX_FOLDERS || FolderTypes.isSmartInboxFolderType(folderType)
}
