/*
 * Keeps the drawer's selection state (selected account, categories mode and selected folder) and
 * exposes each as a flow. Selecting an account looks it up in Preferences, emits it on the account
 * StateFlow, and then recomputes the categories mode. That mode depends on whether the ONE_INBOX
 * feature is active and on the account's default folder. Folder selections go through a replaying
 * shared flow that is debounced before collectors see them. A folder staged by
 * arrangeOpeningAppFromOutside replaces the argument of the next setSelectedFolder call, once. On
 * construction the last used account is restored from Preferences.
 */
package com.meltarix.portal.navigationDrawer

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.ui.CategoriesMode
import dagger.Reusable
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.runBlocking
import timber.log.Timber

@Reusable
class NavigationDrawerManager(
        val preferences: Preferences,
        private val featureManager: FeatureManager,
        private val backgroundDispatcher: CoroutineDispatcher
) : NavigationDrawerManagerInterface {
    /**
     * Null before any selection, for the unified inbox, and after clearNavDrawer.
     */
    private var _selectedAccount: Account? = null

    private val selectedAccountFlow = MutableStateFlow<Account?>(null)

    /**
     * Holds the last emitted mode, so setCategoriesMode can skip values that compare equal to it.
     */
    private var categoriesMode: CategoriesMode? = null
    /**
     * Replay 1 gives new collectors the latest mode. DROP_OLDEST means tryEmit never suspends and
     * always replaces the previous value.
     */
    private val categoriesModeFlow = MutableSharedFlow<CategoriesMode?>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private val _selectedFolderFlow = MutableSharedFlow<Folder>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Collectors see a folder only after 25 ms with no newer one. For example, folder A set at 0
     * ms and folder B at 10 ms means only B arrives, at about 35 ms.
     */
    private val selectedFolderFlow = _selectedFolderFlow.debounce(FOLDER_CHANGE_DEBOUNCE_MS)

    init {
        // This restore also emits the account and computes the categories mode during
        // construction.
        val lastUsedAccountId = preferences.getLastUsedAccountId(AccountManager.ACCOUNT_ID_INVALID)
        if (lastUsedAccountId != AccountManager.ACCOUNT_ID_INVALID) {
            setSelectedAccount(lastUsedAccountId)
        }
    }

    /**
     * Hands out the mutable flow itself, so callers can assign values without going through
     * setSelectedAccount.
     */
    override fun getSelectedAccountFlow(): MutableStateFlow<Account?> = selectedAccountFlow

    private fun setCategoriesMode(value: CategoriesMode?) {
        if (categoriesMode != value) {
            Timber.d("Setting categories mode to $value")
            categoriesMode = value
            categoriesModeFlow.tryEmit(value)
        }
    }

    override fun getCategoriesModeFlow(): MutableSharedFlow<CategoriesMode?> = categoriesModeFlow

    override fun getSelectedFolderFlow(): Flow<Folder> = selectedFolderFlow

    override val selectedAccount: Account?
        get() {
            return _selectedAccount
        }

    override fun setSelectedAccount(accountId: Long) {
        Timber.d("selecting account, current: ${selectedAccount?.id}, new: $accountId")

        // Reselecting the current id returns here, with no emission and no recomputed categories
        // mode.
        if (selectedAccount?.id == accountId) {
            // no change
            return
        }

        // The unified inbox has no account
        if (accountId == AccountManager.UNIFIED_ACCOUNT_ID) {
            _selectedAccount = null
        } else {
            val account = preferences.getAccount(accountId)
            // If the id is unknown, the previous account stays selected. The flow still re-emits
            // it, and determineCategoriesMode then does nothing for the unmatched id.
            if (null != account) {
                _selectedAccount = account
            }
        }

        selectedAccountFlow.tryEmit(_selectedAccount)
        determineCategoriesMode(accountId)
    }

    override fun setSelectedAccountByUuid(accountUuid: String) {
        // The unified account uuid maps to the unified account id. For an unknown uuid nothing happens.
        val accountId = if (accountUuid == "com.meltarix.portal.ui.database.MailProvider.unified_account") {
            AccountManager.UNIFIED_ACCOUNT_ID
        } else {
            preferences.getAccount(accountUuid)?.id
        }
        accountId?.let {
            setSelectedAccount(it)
        }

    }

    /**
     * @param ignoreInvalidFolder when true, no categories mode is set if the default folder is invalid.
     */
    override fun determineCategoriesMode(currentAccountId: Long, ignoreInvalidFolder: Boolean) {
        // The feature lookup runs before the account check, even when that check ends the call.
        val isOneInboxFeatureActivatedForAccount = featureManager.isFeatureActivatedForAccount(
                currentAccountId, FeatureEnum.ONE_INBOX
        )

        // Ids other than the selected account or the unified id are ignored. With account 5
        // selected, a call for 7 changes nothing.
        if (selectedAccount?.id == currentAccountId || currentAccountId == AccountManager.UNIFIED_ACCOUNT_ID) {
            // The default folder is the general folder under One Inbox and the inbox otherwise.
            val selectedDefaultFolder = FolderHelper.getFolderForType(
                    if (isOneInboxFeatureActivatedForAccount) FolderTypes.FOLDER_TYPE_GENERAL else FolderTypes.FOLDER_TYPE_INBOX,
                    currentAccountId
            )

            // When ignoreInvalidFolder is false, an invalid default folder is still put into the
            // mode.
            if (selectedDefaultFolder.isInvalidFolder && ignoreInvalidFolder) {
                return
            }

            val categoriesMode = if (isOneInboxFeatureActivatedForAccount) {
                CategoriesMode.OneInbox(selectedDefaultFolder)
            } else {
                // In the unified inbox the first flag is false and selectedAccount is null, so the
                // second flag is true. For an account, the second flag is false only when its
                // smart-inbox folders are collapsed.
                CategoriesMode.Classical(
                        currentAccountId != AccountManager.UNIFIED_ACCOUNT_ID,
                        selectedAccount?.isSmartInboxFoldersCollapsed != true,
                        selectedDefaultFolder,
                )
            }
            setCategoriesMode(categoriesMode)
        }
    }

    override fun setSelectedFolder(folder: Folder) {
        Timber.d("Selecting new folder: $folder")
        // getAndSet(null) takes the staged folder and clears it in one step. The first call after
        // staging emits the staged folder instead of its argument, and later calls emit their own
        // argument.
        _selectedFolderFlow.tryEmit(forceSetFolder.getAndSet(null) ?: folder)
    }

    override fun clearNavDrawer() {
        _selectedAccount = null
        // Emits null on the categories flow unless the mode was already null.
        setCategoriesMode(null)
    }

    companion object {
        /** Debounce for selected folder changes, in ms */
        const val FOLDER_CHANGE_DEBOUNCE_MS = 25L
    }

    val forceSetFolder = AtomicReference<Folder?>()
    /**
     * The folder is stored before the account is selected, so it is already staged when the
     * selection happens.
     */
    fun arrangeOpeningAppFromOutside(folder: Folder, accountId: Long, setSelectedAccountIdOnDrawer: Boolean) {
        forceSetFolder.set(folder)
        if (setSelectedAccountIdOnDrawer) {
            setSelectedAccount(accountId)
        }
    }

    /**
     * Returns the account's general folder only when One Inbox is active and
     * accountIsMissingGeneralFolder returns true. Otherwise the given folder is returned
     * unchanged. Each check blocks the calling thread while it runs on backgroundDispatcher.
     * Because of &&, nothing blocks when the feature is off.
     */
    fun mapToGeneralFolderIfOneInbox(accountId: Long, folderIntentFolder: Folder): Folder {
        if (featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX) &&
                runBlocking(backgroundDispatcher) {
                    accountIsMissingGeneralFolder(accountId, folderIntentFolder)
                }) {
            return runBlocking(backgroundDispatcher) {
                getGeneralFolder(accountId)
            }
        }

        return folderIntentFolder
    }

    override fun refreshSelectedAccount() {
        // With no account selected this passes ACCOUNT_ID_INVALID, which is looked up as an ordinary id. No
        // account is found, so the selection stays null and null is emitted again.
        setSelectedAccount(_selectedAccount?.id ?: AccountManager.ACCOUNT_ID_INVALID)
    }
}
