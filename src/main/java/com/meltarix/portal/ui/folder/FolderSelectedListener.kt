package com.meltarix.portal.ui.folder

import com.meltarix.portal.model.Folder

/**
 * Hears of a folder chosen for an account, with the folder's type (FolderTypes).
 */
interface FolderSelectedListener {
    /**
     * MailListModuleAdapterImpl passes folderType on unchanged, as the mail list module gave it.
     */
    fun onFolderSelected(accountId: Long, newFolder: Folder, folderType: Int)
}
