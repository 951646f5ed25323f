/*
 * Declares the drawer state its callers share. Flows observe the account, the categories mode and
 * the folder, and setters change the account by id or UUID and change the folder.
 */
package com.meltarix.portal.navigationDrawer

import com.meltarix.portal.account.Account
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.CategoriesMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The drawer's state: the selected account (null for the unified inbox), the categories mode and
 * the selected folder.
 */
interface NavigationDrawerManagerInterface {

    /**
     * The flow returned below is typed mutable, so any holder of it can also set the account
     * directly.
     */
    val selectedAccount: Account?

    fun getSelectedAccountFlow(): MutableStateFlow<Account?>

    fun getCategoriesModeFlow(): MutableSharedFlow<CategoriesMode?>

    fun getSelectedFolderFlow(): Flow<Folder>

    fun setSelectedAccount(accountId: Long)

    fun setSelectedAccountByUuid(accountUuid: String)

    /**
     * Kotlin callers may leave out ignoreInvalidFolder, which is then false.
     */
    fun determineCategoriesMode(currentAccountId: Long, ignoreInvalidFolder: Boolean = false)

    fun setSelectedFolder(folder: Folder)

    fun clearNavDrawer()

    fun refreshSelectedAccount()
}
