package com.meltarix.portal.navigationDrawer.ui

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.model.Folder
import com.meltarix.portal.modules.hostAccountOf
import com.meltarix.portal.navigationDrawer.NavigationDrawerFolderTypeConverter
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerNonVirtualFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerOneInboxFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerVirtualFolderRepresentation
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.main.FolderSelectedListenerProvider
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import de.web.mobile.android.mail.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The mail tab's drawer: the accounts, and the selected account's folders as the categories mode
 * shows them, each with its title, icon and unread count. It follows NavigationDrawerManager's
 * account, mode and folder, and the stored folders and mails; a choice goes to the host (account)
 * or to the mail tab (folder).
 */
class NavigationDrawerFragment : Fragment() {

    /**
     * Taken when the fragment is constructed, so the application component must exist by then.
     */
    private val component = ComponentProvider.getApplicationComponent()
    private val navigationDrawerManager = component.getNavigationDrawerManager()
    private lateinit var folderList: LinearLayout
    /**
     * Invalid until the folder flow first emits. No row's folder ever equals Invalid, so until
     * then no row is bold.
     */
    private var selectedFolder: Folder = Folder.Invalid

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_navigation_drawer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        folderList = view.findViewById(R.id.navigationDrawerFolders)
        val accountList: LinearLayout = view.findViewById(R.id.navigationDrawerAccounts)
        val teaser: TextView = view.findViewById(R.id.smartInboxTeaserTextView)
        // Emits when the folder, virtualFolders or mail table changes, so folder lists and unread
        // counts stay current.
        val storedChanges = component.getMailDatabase().invalidationTracker.createFlow("folder", "virtualFolders", "mail")
        viewLifecycleOwner.lifecycleScope.launch {
            // combine emits only after all three flows have emitted once, and then again on any
            // change to one of them.
            combine(navigationDrawerManager.getSelectedAccountFlow(), navigationDrawerManager.getCategoriesModeFlow(), storedChanges) { account, mode, _ -> account to mode }
                .collect { (account, mode) ->
                    accountList.removeAllViews()
                    // The account rows are rebuilt on every emission, so a table change redraws
                    // them too.
                    component.getPreferences().getAccounts().forEach { stored ->
                        accountList.addView(row(stored.email, 0, 0) {
                            (requireActivity() as HostActivity).selectAccount(hostAccountOf(stored))
                        })
                    }
                    // No account means no teaser, and the permission file is then never read.
                    // Otherwise the teaser shows while the smart-inbox permission is missing or
                    // not VALID, and the file is read off the main thread.
                    teaser.isVisible = account != null && withContext(Dispatchers.IO) {
                        SmartInboxPermissionStore(requireContext())
                            .readPermission(account.uuid, PermissionType.SI_SMART_INBOX)?.state != PermissionStatus.VALID
                    }
                    // The unified inbox (null account) shows no folders. The database reads run
                    // off the main thread.
                    val folders = if (account == null) emptyList() else withContext(Dispatchers.IO) { loadFolders(account, mode) }
                    showFolders(account, folders)
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Kept apart from the folder rows, so a new selection only re-bolds rows and reloads
            // nothing.
            navigationDrawerManager.getSelectedFolderFlow().collect { folder ->
                selectedFolder = folder
                highlightSelectedFolder()
            }
        }
    }

    /**
     * The folders the drawer shows for [account]: the smart-inbox categories and filters (not while
     * the classical mode hides or collapses them), then the mail server's folders (without the
     * inbox under One Inbox, where the General category takes its place).
     */
    private fun loadFolders(account: Account, mode: CategoriesMode?): List<NavigationDrawerFolderRepresentation> {
        val database = component.getMailDatabase()
        // A null mode or One Inbox shows the categories; Classical shows them only when they are
        // both shown and expanded.
        val showCategories = mode !is CategoriesMode.Classical || (mode.showCategories && mode.categoriesExpanded)
        val categories = if (!showCategories) emptyList() else database.virtualFolderDao().getVirtualFolders(account.uuid)
            .map { DrawerFolder(Folder.VirtualFolder(it.id), FolderTypes.convertVirtualFolderTypeToFolderType(it.type), it.name, it.unreadCount, 0) }
            .filter { it.type != FolderTypes.FOLDER_TYPE_UNDEFINED_SMART_FOLDER }
            .map(NavigationDrawerFolderTypeConverter::getVirtualFolderRepresentation)
        // Unread counts take one query per folder. Depth is the number of '/' in the path, so
        // "a/b/c" gives 2.
        val folders = database.folderDao().getFolders(account.uuid)
            .filter { mode !is CategoriesMode.OneInbox || it.type != FolderTypes.FOLDER_TYPE_INBOX }
            .map { DrawerFolder(Folder.ImapFolder(it.id), it.type, it.name, database.mailDao().getUnreadMailCount(it.id), it.path.count { c -> c == '/' }) }
            .map {
                if (mode is CategoriesMode.OneInbox) {
                    NavigationDrawerFolderTypeConverter.getOneInboxFolderRepresentation(it)
                } else {
                    NavigationDrawerFolderTypeConverter.getNonVirtualFolderRepresentation(it)
                }
            }
        // Categories come first, then server folders, each in the order the DAO returns them.
        return categories + folders
    }

    private fun showFolders(account: Account?, folders: List<NavigationDrawerFolderRepresentation>) {
        // All rows are rebuilt, so the highlight must be set again at the end.
        folderList.removeAllViews()
        folders.forEach { entry ->
            val title = when (entry) {
                is NavigationDrawerVirtualFolderRepresentation -> getString(entry.titleRes)
                is NavigationDrawerNonVirtualFolderRepresentation -> entry.name
                is NavigationDrawerOneInboxFolderRepresentation -> entry.name
            }
            // Example: 3 unread gives "Inbox (3)"; 0 shows the title alone.
            val text = if (entry.unreadCount > 0) "$title (${entry.unreadCount})" else title
            // The tag holds the Folder that highlightSelectedFolder compares.
            folderList.addView(row(text, entry.iconRes, entry.depth) { onFolderClicked(account, entry) }.apply { tag = entry.folder })
        }
        highlightSelectedFolder()
    }

    private fun onFolderClicked(account: Account?, entry: NavigationDrawerFolderRepresentation) {
        // Only a main fragment that provides a listener gets the choice, and the drawer closes
        // either way. A null account is sent as UNIFIED_ACCOUNT_ID.
        val mainFragment = (requireActivity() as HostActivity).getCurrentMainFragment()
        (mainFragment as? FolderSelectedListenerProvider)?.getFolderSelectedListener()
            ?.onFolderSelected(account?.id ?: AccountManager.UNIFIED_ACCOUNT_ID, entry.folder, entry.type)
        (requireActivity() as HostActivity).closeDrawer()
    }

    private fun highlightSelectedFolder() {
        for (index in 0 until folderList.childCount) {
            // Every child is a TextView made by row(); any other view would fail this cast.
            val row = folderList.getChildAt(index) as TextView
            // Compared with Folder.equals, which is kind and id.
            row.setTypeface(null, if (row.tag == selectedFolder) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    private fun row(text: String, iconRes: Int, depth: Int, onClick: () -> Unit) = TextView(requireContext()).apply {
        this.text = text
        val padding = resources.getDimensionPixelSize(R.dimen.navigation_drawer_row_padding)
        // Example: with a padding of 16 px and depth 2, the start padding is 48 px.
        setPadding(padding * (1 + depth), padding, padding, padding)
        compoundDrawablePadding = padding
        // An iconRes of 0 leaves the row without an icon; account rows pass 0.
        setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
        setOnClickListener { onClick() }
    }

    fun updateFolder(folder: Folder) {
        navigationDrawerManager.setSelectedFolder(folder)
    }

    fun updateAccountAndFolder(accountId: Long, folder: Folder) {
        navigationDrawerManager.setSelectedAccount(accountId)
        navigationDrawerManager.setSelectedFolder(folder)
    }

    companion object {
        const val TAG = "NavigationDrawerFragment"
    }
}
