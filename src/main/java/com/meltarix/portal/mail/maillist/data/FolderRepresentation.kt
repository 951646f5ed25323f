package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order

/**
 * A mail list as the list shows it: the account, the folder and its type (FolderTypes), and
 * whether the folder is refreshing.
 */
data class FolderRepresentation(
    val accountId: Long,
    val folder: Folder,
    val type: Int,
    val isRefreshing: Boolean = false,
) {
    /**
     * The folder as given: Folder.Invalid for search and order lists, which have no stored folder.
     */
    fun toFolder(): Folder = folder
}

/**
 * A search's results or the orders, which are no folder of the account.
 */
fun MailList.toFolderRepresentation(accountId: Long): FolderRepresentation = FolderRepresentation(
    accountId,
    Folder.Invalid,
    if (this is Order) FolderTypes.FOLDER_TYPE_ORDERS else FolderTypes.FOLDER_TYPE_SEARCH,
)
