/*
 * Turns a DrawerFolder into one of three navigation-drawer representations: virtual (smart inbox),
 * non-virtual and One Inbox. Each one copies the folder and its type and takes the icon from
 * getIconResForFolderType. The virtual form replaces the folder name with a string resource chosen
 * by type and always uses depth 0. The other two keep the folder's own name and depth, but report
 * zero unread messages for drafts, sent and trash.
 */
package com.meltarix.portal.navigationDrawer

import androidx.annotation.StringRes
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.navigationDrawer.data.DrawerFolder
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerNonVirtualFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerOneInboxFolderRepresentation
import com.meltarix.portal.navigationDrawer.data.NavigationDrawerVirtualFolderRepresentation
import com.meltarix.portal.ui.maillist.oneinbox.FolderTypeConverter
import de.web.mobile.android.mail.R

class NavigationDrawerFolderTypeConverter : FolderTypeConverter() {
    companion object {
        /**
         * Throws IllegalArgumentException when the folder type has no smart-inbox title, because
         * getSmartInboxStringResForFolderType rejects it. Depth is fixed at 0, whatever
         * drawerFolder.depth holds.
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

        /**
         * Shows the folder's own name rather than a title resource, and keeps the folder's nesting
         * depth.
         */
        @JvmStatic
        fun getNonVirtualFolderRepresentation(drawerFolder: DrawerFolder): NavigationDrawerNonVirtualFolderRepresentation {
            // drafts, sent and trash show no unread count
            val unreadCount = when (drawerFolder.type) {
                // A sent folder with 7 unread messages is still shown with 0.
                FolderTypes.FOLDER_TYPE_DRAFTS, FolderTypes.FOLDER_TYPE_SENT, FolderTypes.FOLDER_TYPE_TRASH -> 0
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

        /**
         * Uses the same unread-count rule and fields as the non-virtual form. Only the returned
         * type differs.
         */
        @JvmStatic
        fun getOneInboxFolderRepresentation(
                drawerFolder: DrawerFolder
        ): NavigationDrawerOneInboxFolderRepresentation {
            // drafts, sent and trash show no unread count
            val unreadCount = when (drawerFolder.type) {
                FolderTypes.FOLDER_TYPE_DRAFTS, FolderTypes.FOLDER_TYPE_SENT, FolderTypes.FOLDER_TYPE_TRASH -> 0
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
            // Exactly seven types are mapped. Any other type, for example FOLDER_TYPE_INBOX,
            // reaches the else branch and throws.
            FolderTypes.FOLDER_TYPE_NEWSLETTER -> R.string.navigation_drawer_smart_inbox_newsletter_title
            FolderTypes.FOLDER_TYPE_ORDERS -> R.string.navigation_drawer_smart_inbox_track_and_trace_title
            FolderTypes.FOLDER_TYPE_GENERAL -> R.string.navigation_drawer_smart_inbox_general_title
            FolderTypes.FOLDER_TYPE_SOCIAL_MEDIA -> R.string.navigation_drawer_smart_inbox_social_media_title
            FolderTypes.FOLDER_TYPE_CONTRACTS -> R.string.contracts_category_text
            // Favorites and unread share the same favorites title.
            FolderTypes.FOLDER_TYPE_FAVORITES, FolderTypes.FOLDER_TYPE_UNREAD -> R.string.favorites_category_text
            else -> throw IllegalArgumentException("Unsupported smart inbox folder type: $folderType")
        }
    }
}
