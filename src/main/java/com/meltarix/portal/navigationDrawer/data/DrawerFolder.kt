package com.meltarix.portal.navigationDrawer.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.meltarix.portal.model.Folder

/**
 * A folder of the drawer's account: its type (FolderTypes), name, unread mails and depth in the
 * folder tree.
 */
data class DrawerFolder(
    val folder: Folder,
    val type: Int,
    val name: String,
    val unreadCount: Int,
    val depth: Int,
)

/**
 * A drawer entry: the folder with its title, icon, unread count shown (0 for none) and indent.
 */
sealed class NavigationDrawerFolderRepresentation {
    /**
     * Sealed, so the drawer's when over the three kinds needs no else branch. A new kind must be
     * handled there.
     */
    abstract val folder: Folder
    abstract val type: Int
    /**
     * 0 leaves the row without an icon.
     */
    abstract val iconRes: Int
    /**
     * 0 or below shows no count in the title.
     */
    abstract val unreadCount: Int
    /**
     * Each level indents the row by one more padding: depth 2 gives three paddings.
     */
    abstract val depth: Int
}

/**
 * A smart-inbox category or filter, titled by a string resource.
 */
data class NavigationDrawerVirtualFolderRepresentation(
    override val folder: Folder,
    override val type: Int,
    @StringRes val titleRes: Int,
    @DrawableRes override val iconRes: Int,
    override val unreadCount: Int,
    override val depth: Int,
) : NavigationDrawerFolderRepresentation()

/**
 * A folder of the mail server, titled by its name.
 */
data class NavigationDrawerNonVirtualFolderRepresentation(
    override val folder: Folder,
    override val type: Int,
    val name: String,
    @DrawableRes override val iconRes: Int,
    override val unreadCount: Int,
    override val depth: Int,
) : NavigationDrawerFolderRepresentation()

/**
 * A folder of the mail server while One Inbox is on.
 */
data class NavigationDrawerOneInboxFolderRepresentation(
    override val folder: Folder,
    override val type: Int,
    val name: String,
    @DrawableRes override val iconRes: Int,
    override val unreadCount: Int,
    override val depth: Int,
) : NavigationDrawerFolderRepresentation()
