package com.meltarix.portal.navigationDrawer

import androidx.annotation.StringRes
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerNonVirtualFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerOneInboxFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerVirtualFolderRepresentation
import com.meltarix.portal.ui.maillist.oneinbox.FolderTypeConverter
import de.web.mobile.android.mail.R

/**
 * Builds the drawer entries from a DrawerFolder. The three methods differ only in title, unread
 * count and depth.
 */
class NavigationDrawerFolderTypeConverter : FolderTypeConverter() {
    companion object {
        /**
         * Virtual folders take their title from a string resource, not from the folder name, and
         * always use depth 0. Types without a title resource throw.
         */
        @JvmStatic
        fun getVirtualFolderRepresentation(drawerFolder: DrawerFolder): NavigationDrawerVirtualFolderRepresentation =
                NavigationDrawerVirtualFolderRepresentation(
                        drawerFolder.folder,
                        drawerFolder.type,
                        getSmartInboxStringResForFolderType(drawerFolder.type),
                        getIconResForFolderType(drawerFolder.type),
                        drawerFolder.unreadCount,
                        0
                )

        @JvmStatic
        fun getNonVirtualFolderRepresentation(drawerFolder: DrawerFolder): NavigationDrawerNonVirtualFolderRepresentation {
            // folder types 1, 2 and 3 show no unread count
            val unreadCount = when (drawerFolder.type) {
                // A type 2 folder with 7 unread messages is still shown with 0.
                1, 2, 3 -> 0
                else -> drawerFolder.unreadCount
            }

            return NavigationDrawerNonVirtualFolderRepresentation(
                    drawerFolder.folder,
                    drawerFolder.type,
                    drawerFolder.name,
                    getIconResForFolderType(drawerFolder.type),
                    unreadCount,
                    drawerFolder.depth
            )
        }

        @JvmStatic
        fun getOneInboxFolderRepresentation(
                drawerFolder: DrawerFolder
        ): NavigationDrawerOneInboxFolderRepresentation {
            // folder types 1, 2 and 3 show no unread count
            val unreadCount = when (drawerFolder.type) {
                1, 2, 3 -> 0
                else -> drawerFolder.unreadCount
            }

            return NavigationDrawerOneInboxFolderRepresentation(
                    drawerFolder.folder,
                    drawerFolder.type,
                    drawerFolder.name,
                    getIconResForFolderType(drawerFolder.type),
                    unreadCount,
                    drawerFolder.depth
            )
        }


        // maps smart inbox folder types to their title resources
        @StringRes
        private fun getSmartInboxStringResForFolderType(folderType: Int) = when (folderType) {
            10 -> R.string.navigation_drawer_smart_inbox_newsletter_title
            11 -> R.string.navigation_drawer_smart_inbox_track_and_trace_title
            12 -> R.string.navigation_drawer_smart_inbox_general_title
            14 -> R.string.navigation_drawer_smart_inbox_social_media_title
            17 -> R.string.contracts_category_text
            // Types 9 and 18 share the same favorites title.
            9, 18 -> R.string.favorites_category_text
            else -> throw IllegalArgumentException("Unsupported smart inbox folder type: $folderType")
        }
    }
}
