/*
 * Builds the item list for a mail list adapter update through chainable extensions that append to
 * the receiver and return that same list. Each step reads a MailListAdapterUpdate and adds its
 * part: an empty-folder or expire-days header, optional one-inbox folders, the new list items, or
 * a footer. The order in which callers chain them fixes the order of the items.
 */
package com.meltarix.portal.util

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.mail.maillist.data.MailListEmptyFolderItem
import com.meltarix.portal.mail.maillist.data.MailListExpireDaysItem
import com.meltarix.portal.mail.maillist.data.MailListFooterItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterUpdate
import com.meltarix.portal.model.Folder

fun MutableList<MailListItem>.withEmptyFolderHeader(adapterUpdate: MailListAdapterUpdate): MutableList<MailListItem> =
    apply {
        // The header and the expire-days item exclude each other, so spam or trash with positive
        // expiry days still gets only the header.
        if (shouldAddEmptyFolderHeader(adapterUpdate)) {
            // True only with no new items and no trash subfolders; an empty trash with two
            // subfolders gives false.
            val allMessagesInFolderAreDeleted =
                adapterUpdate.newListItems.isEmpty() && adapterUpdate.trashSubFoldersCount == 0
            add(MailListEmptyFolderItem(allMessagesInFolderAreDeleted))
        } else if (adapterUpdate.folderUpdate.folderExpiryDays > 0) {
            add(MailListExpireDaysItem())
        }
    }

fun MutableList<MailListItem>.withOneInboxFolders(
    adapterUpdate: MailListAdapterUpdate,
    showOneInboxFolders: Boolean,
): MutableList<MailListItem> = apply {
    if (showOneInboxFolders) {
        addAll(adapterUpdate.oneInboxFolders)
    }
}

/**
 * Spam and trash always get the header. The unknown folder type gets it only when expiry days are
 * nonzero, including negative values.
 */
private fun shouldAddEmptyFolderHeader(adapterUpdate: MailListAdapterUpdate) =
    with(adapterUpdate) {
        folderUpdate.folderType == FolderTypes.FOLDER_TYPE_SPAM ||
                folderUpdate.folderType == FolderTypes.FOLDER_TYPE_TRASH ||
                (
                        folderUpdate.folderType == FolderTypes.FOLDER_TYPE_UNKNOWN &&
                                folderUpdate.folderExpiryDays != 0
                        )
    }

fun MutableList<MailListItem>.withNewListItems(
    adapterUpdate: MailListAdapterUpdate,
): MutableList<MailListItem> =
    apply {
        addAll(adapterUpdate.newListItems)
    }

fun MutableList<MailListItem>.withFooter(
    adapterUpdate: MailListAdapterUpdate,
): MutableList<MailListItem> =
    apply {
        // The footer is added only for a non-empty Folder list that is neither the outbox nor drafts.
        if (adapterUpdate.folderUpdate.folderType != FolderTypes.FOLDER_TYPE_OUTBOX &&
            adapterUpdate.folderUpdate.folderType != FolderTypes.FOLDER_TYPE_DRAFTS &&
            adapterUpdate.newListItems.isNotEmpty() &&
            adapterUpdate.mailList is Folder
        ) {
            add(MailListFooterItem())
        }
    }
