/*
 * Holds one folder-open request: the account, the folder, its type, and whether a dedicated
 * fragment shows it.
 */
package com.meltarix.portal.ui.main

import com.meltarix.portal.model.Folder

data class FolderToOpen(
    val accountId: Long,
    val folder: Folder?,
    val folderType: Int,
    val hasSpecialFragment: Boolean
)
