package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.injection.modules.MailListConnector
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.data.MailListRepo
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterFolderUpdate
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterUpdate
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * The mail list's state: the mail list shown (MailListFlowSetup follows its folder), its rows as
 * adapter updates, the folder it changed to by itself, and its refresh.
 */
class MailListFragmentViewModel(
    val mailListModuleAdapter: MailListModuleAdapter,
    val mailListRepo: MailListRepo,
    private val mailListConnectors: Map<Int, MailListConnector>,
) : ViewModel() {

    /**
     * The folder the list falls back to when its own is gone.
     */
    val _folderChangedFlow = MutableSharedFlow<Folder>(extraBufferCapacity = 1)

    /**
     * Replays the last value, so a collector that subscribes late still sees whether a manual
     * refresh is running.
     */
    val _isManualRefreshFlow = MutableSharedFlow<Boolean>(replay = 1)

    /**
     * Completed once the mail list shown last has loaded.
     */
    var deferredUntilMailListLoaded: CompletableDeferred<Unit>? = null

    /**
     * Only showMailList sets this. Each adapter update reads it when the update is built, not when
     * its folder was set.
     */
    var currentMailList: MailList? = null
        private set

    /**
     * Null until the first onMailListChanged. filterNotNull keeps adapterUpdates, folderType and
     * isRefreshing silent until then.
     */
    private val folderRepresentation = MutableStateFlow<FolderRepresentation?>(null)
    private val showAds = MutableStateFlow(false)
    private var mailListJob: Job? = null

    val folderChangedRepresentations: Flow<FolderRepresentation> = FolderRepresentationFlow(_folderChangedFlow, this)

    /**
     * The list's rows for its current folder (a special folder's from its connector), inbox ads
     * only where the folder shows them, and under One Inbox the other categories' rows.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val adapterUpdates: Flow<MailListAdapterUpdate> = folderRepresentation.filterNotNull().combine(showAds, ::Pair).flatMapLatest { (folder, showAds) ->
        val connector = mailListConnectors[folder.type]
        // Folder types with a connector take their rows from that connector. All other types read
        // from the repo.
        val items = if (connector == null) mailListRepo.getMailItemsFlow(folder) else connectorItems(connector, folder.accountId)
        // Nothing is emitted until both the rows and the One Inbox folders have emitted at least
        // once.
        items.combine(mailListRepo.getOneInboxFoldersFlow(folder)) { items, oneInboxFolders ->
            MailListAdapterUpdate(
                mailList = currentMailList,
                oneInboxFolders = oneInboxFolders,
                folderUpdate = MailListAdapterFolderUpdate(folder.type, folder.folder.folderId),
                newListItems = if (showAds) items else items.filterNot { it.isAd },
            )
        }
    }

    /**
     * The connector's rows, read again on each change it tells of.
     */
    private fun connectorItems(connector: MailListConnector, accountId: Long): Flow<List<MailListItem>> = callbackFlow {
        // Each change notice becomes a Unit, and the map below turns it into a fresh read of the
        // rows. flowOn moves that read and the observing onto IO.
        val changes = connector.mailListObserver.observe(accountId) { trySend(Unit) }
        // When flatMapLatest switches folders or collection stops, the observer is disposed.
        awaitClose { changes.dispose() }
    }.map { connector.mailListsGetter.getMailListItems(accountId) }.flowOn(Dispatchers.IO)

    /**
     * Follows [mailList]; a folder is synced as it is shown, without the refresh indicator.
     */
    fun showMailList(mailList: MailList, accountId: Long) {
        // Cancelled first, so no two setups ever follow different mail lists at once.
        mailListJob?.cancel()
        currentMailList = mailList
        // Replaced before the setup launches, so the setup completes the deferred of this list and
        // not the one shown before.
        deferredUntilMailListLoaded = CompletableDeferred()
        mailListJob = viewModelScope.launch { MailListFlowSetup(mailList, this@MailListFragmentViewModel, accountId).execute() }
        // Only valid folders are synced here. Other mail lists are only followed.
        if (mailList is Folder && !mailList.isInvalidFolder) {
            refresh(accountId, mailList, showRefreshIndicator = false)
        }
    }

    /**
     * This feeds adapterUpdates, folderType and isRefreshing.
     */
    fun onMailListChanged(folderRepresentation: FolderRepresentation) {
        this.folderRepresentation.value = folderRepresentation
    }

    /**
     * Inbox ads show in the folders that allow them (FolderHelper.isInboxAdAllowed).
     */
    fun setAdPlacement(mailList: MailList?) {
        // Uses the type of the current folder representation, not mailList. Call it after
        // onMailListChanged, or the check runs on FOLDER_TYPE_UNDEFINED.
        showAds.value = mailList is Folder && FolderHelper.isInboxAdAllowed(folderRepresentation.value?.type ?: FolderTypes.FOLDER_TYPE_UNDEFINED)
    }

    fun isAccountUnified(accountId: Long): Boolean = accountId == MailListRepo.UNIFIED_ACCOUNT_ID

    /**
     * The type (FolderTypes) of the folder shown.
     */
    val folderType: Flow<Int> = folderRepresentation.filterNotNull().map { it.type }.distinctUntilChanged()

    /**
     * The manual refresh shows until the folder's refresh is over.
     */
    val isRefreshing: Flow<Boolean> = merge(_isManualRefreshFlow, folderRepresentation.filterNotNull().map { it.isRefreshing })

    /**
     * Each call launches its own task. It passes currentMailList as it is at call time.
     */
    fun refresh(accountId: Long, folder: Folder, showRefreshIndicator: Boolean) {
        viewModelScope.launch { RefreshFolderTask(this@MailListFragmentViewModel, accountId, folder, showRefreshIndicator, currentMailList).execute() }
    }

    /**
     * The folder's next page of mails.
     */
    fun loadMore(accountId: Long, folder: Folder) = mailListModuleAdapter.loadMore(accountId, folder)

    /**
     * Hides the mails from the lists (a swipe's deletion) or shows them again (its undo).
     */
    fun setMailsHidden(mailIds: List<Long>, hidden: Boolean) {
        // Runs on IO, and calls are not ordered against each other.
        viewModelScope.launch(Dispatchers.IO) { mailListRepo.setMailsHidden(mailIds, hidden) }
    }

    /**
     * Builds a MailListFragmentViewModel whatever class is asked for, so it must only be used for
     * this view model.
     */
    class Factory(
        private val mailListModuleAdapter: MailListModuleAdapter,
        private val mailListRepo: MailListRepo,
        private val mailListConnectors: Map<Int, MailListConnector>,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MailListFragmentViewModel(mailListModuleAdapter, mailListRepo, mailListConnectors) as T
    }
}
