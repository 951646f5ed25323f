package com.meltarix.portal.ui.main

import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.folder.FolderSelectedListener

/**
 * The folder a fragment of the mail tab shows.
 */
interface FolderIdProvider {
    fun getCurrentFolder(): Folder
}

/**
 * The account a fragment of the mail tab shows.
 */
interface AccountIdProvider {
    /**
     * The numeric id, not the account's uuid string.
     */
    fun getCurrentAccountId(): Long
}

/**
 * Where the drawer sends the folder chosen in it.
 */
interface FolderSelectedListenerProvider {
    fun getFolderSelectedListener(): FolderSelectedListener
}

/**
 * A child fragment that handles the back press itself; false when it declines it.
 */
interface OnBackPressedListener {
    /**
     * Return true only when the press was handled here.
     */
    fun onBackPressed(): Boolean
}

/**
 * A child fragment told when its tab is chosen again.
 */
interface TabSelectionListener {
    fun onThisTabSelected()
}
