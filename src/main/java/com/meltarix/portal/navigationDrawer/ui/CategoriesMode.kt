package com.meltarix.portal.navigationDrawer.ui

import com.meltarix.portal.model.Folder

/**
 * How the drawer shows an account's folders, with the folder opened by default.
 */
sealed class CategoriesMode {

    /**
     * One Inbox: the categories take the inbox's place.
     */
    data class OneInbox(val defaultFolder: Folder) : CategoriesMode()

    /**
     * The inbox with the smart-inbox categories beside it: shown for an account (not the unified
     * inbox), and expanded unless the account collapsed them.
     */
    data class Classical(
        val showCategories: Boolean,
        val categoriesExpanded: Boolean,
        val defaultFolder: Folder,
    ) : CategoriesMode()
}
