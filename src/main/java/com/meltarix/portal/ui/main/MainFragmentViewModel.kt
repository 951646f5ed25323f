/*
 * Drives the main screen's account and folder navigation by turning account and folder choices
 * into LiveData the screen observes. Account selection and default-folder lookups run on the
 * injected background dispatcher and publish with postValue. onFolderSelected sets its value
 * directly, so it must be called on the main thread. Folder requests are wrapped in Event, while
 * account changes are plain pairs that LiveData replays to new observers. Construction also starts
 * a background pass that refreshes the mail signature of every stored account.
 */
package com.meltarix.portal.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.helper.MailSignatureUpdater
import com.meltarix.portal.model.Folder
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager
import com.meltarix.portal.ui.folder.FolderSelectedListener
import com.meltarix.portal.util.viewmodel.Event
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class MainFragmentViewModel(
    private val preferences: Preferences,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val backgroundDispatcher: CoroutineContext,
    private val navigationDrawerManager: NavigationDrawerManager,
    private val mailSignatureUpdater: MailSignatureUpdater,
    private val inboxAdsRetriever: InboxAdsRetriever,
) : ViewModel(),
    AccountUiEvents,
    FolderSelectedListener {

    /**
     * Pairs an account id with the folder to show; both onAccountSelected and
     * openDefaultFolderForAccount post to it.
     */
    private val _accountChangeLiveData = MutableLiveData<Pair<Long, Folder>>()
    val accountChangeLiveData: LiveData<Pair<Long, Folder>>
        get() = _accountChangeLiveData

    /**
     * Keeps the latest folder request, which onFolderSelected reads back through peekContent to
     * tell whether the folder changed.
     */
    private val _folderChangeLiveData = MutableLiveData<Event<FolderToOpen>>()
    val folderChangeLiveData: LiveData<Event<FolderToOpen>> = _folderChangeLiveData

    var wasAccountOneInbox: Boolean = false

    init {
        // Runs once per ViewModel instance and is cancelled with viewModelScope when the ViewModel
        // is cleared.
        viewModelScope.launch(backgroundDispatcher) {
            preferences.getAccounts().forEach { account ->
                mailSignatureUpdater.updateMailSignatureIfNecessary(account)
            }
        }
    }

    override fun onAccountSelected(hostAccount: HostAccount?) {
        viewModelScope.launch(backgroundDispatcher) {
            // A null hostAccount passes a null uuid, which ends in the unified-account fallback
            // below if no account matches.
            val selectedAccount = preferences.getAccount(hostAccount?.uuid)
            // The unified account is used when no matching account exists
            val accountId = selectedAccount?.id ?: AccountManager.UNIFIED_ACCOUNT_ID
            val folder = folderHelperWrapper.getDefaultFolder(accountId)

            // The last-used id is saved and the drawer selection updated before observers receive
            // the pair, so anything they read already reflects the new account.
            preferences.setLastUsedAccountId(accountId)
            navigationDrawerManager.setSelectedAccount(accountId)
            _accountChangeLiveData.postValue(Pair(accountId, folder))
        }
    }

    fun openDefaultFolderForAccount(accountId: Long) {
        viewModelScope.launch(backgroundDispatcher) {
            val folder = folderHelperWrapper.getDefaultFolder(accountId)
            _accountChangeLiveData.postValue(Pair(accountId, folder))
        }
    }

    /**
     * A null id is mapped to ACCOUNT_ID_INVALID rather than the unified account, and the folder
     * itself is returned after the lookup on the background dispatcher.
     */
    suspend fun getDefaultFolderIdForAccount(accountId: Long?): Folder =
        withContext(backgroundDispatcher) {
            folderHelperWrapper.getDefaultFolder(accountId ?: AccountManager.ACCOUNT_ID_INVALID)
        }

    override fun onFolderSelected(accountId: Long, newFolder: Folder, folderType: Int) {
        // The previous folder is captured before the value is replaced; reading it afterwards
        // would always give newFolder.
        val currentFolder = folderChangeLiveData.value?.peekContent()?.folder

        _folderChangeLiveData.value = Event(
            FolderToOpen(
                accountId = accountId,
                folder = newFolder,
                folderType = folderType,
                hasSpecialFragment = isSpecialFragment(folderType)
            )
        )

        // Ads are refreshed only on a real change: the first selection, with no previous request,
        // and a reselection of an equal folder both skip it. For example, going from inbox to sent
        // triggers it, but going from inbox to inbox does not.
        currentFolder?.let {
            if (newFolder != it) {
                inboxAdsRetriever.retrieveInboxAdsOnExpiryAdCheck(accountId = accountId, folderType)
            }
        }
    }

    /**
     * Folders without a display name are dropped, and no event is posted for them.
     */
    fun openSmartInboxCategory(accountId: Long, folder: Folder, folderType: Int) {
        viewModelScope.launch(backgroundDispatcher) {
            val displayName = folder.displayName

            if (displayName != null) {
                _folderChangeLiveData.postValue(
                    Event(
                        FolderToOpen(
                            accountId = accountId,
                            folder = folder,
                            folderType = folderType,
                            hasSpecialFragment = isSpecialFragment(folderType)
                        )
                    )
                )
            }
        }
    }

    fun getAccountFromId(accountId: Long): Account? {
        return preferences.getAccount(accountId)
    }

    /**
     * runBlocking blocks the calling thread until the background lookup finishes. When converse
     * mode is active, or the folder is a smart-inbox category, the account's default folder is
     * returned instead of the given one.
     */
    fun getSmartInboxFolderOrDefault(folder: Folder, accountId: Long): Folder = runBlocking(
        backgroundDispatcher
    ) {
        if (
            folderHelperWrapper.isConverseModeActive(accountId) ||
            folderHelperWrapper.isSmartCategoryInbox(folder)
        ) {
            folderHelperWrapper.getDefaultFolder(accountId)
        } else {
            folder
        }
    }

    /**
     * This also blocks the caller while it only reads folder.type on the background dispatcher.
     */
    fun getFolderType(folder: Folder): Int = runBlocking(backgroundDispatcher) {
        folder.type
    }

    /**
     * For example, FOLDER_TYPE_ORDERS gives true, and every other type gives false.
     */
    private fun isSpecialFragment(folderType: Int): Boolean {
        // Only the orders folder is shown in a dedicated fragment
        return (folderType == FolderTypes.FOLDER_TYPE_ORDERS)
    }
}
