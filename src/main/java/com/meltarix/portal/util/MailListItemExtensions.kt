package com.meltarix.portal.util

import com.meltarix.portal.mail.maillist.data.MailListEmptyFolderItem
import com.meltarix.portal.mail.maillist.data.MailListExpireDaysItem
import com.meltarix.portal.mail.maillist.data.MailListFooterItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterUpdate
import com.meltarix.portal.model.Folder

fun MutableList<MailListItem>.withEmptyFolderHeader(adapterUpdate: MailListAdapterUpdate): MutableList<MailListItem> =
    apply {
        // At most one header item is added, and the empty folder item takes precedence over the
        // expiry days item.
        if (shouldAddEmptyFolderHeader(adapterUpdate)) {
            // This flag is true only when the update has no items and no trash subfolders.
            val allMessagesInFolderAreDeleted =
                adapterUpdate.newListItems.isEmpty() && adapterUpdate.trashSubFoldersCount == 0
            add(MailListEmptyFolderItem(allMessagesInFolderAreDeleted))
        } else if (adapterUpdate.folderUpdate.folderExpiryDays > 0) {
            add(MailListExpireDaysItem())
        }
    }

/**
 * The extensions return the same list, so the order of chained calls sets the order of the rows.
 */
fun MutableList<MailListItem>.withOneInboxFolders(
    adapterUpdate: MailListAdapterUpdate,
    showOneInboxFolders: Boolean,
): MutableList<MailListItem> = apply {
    if (showOneInboxFolders) {
        addAll(adapterUpdate.oneInboxFolders)
    }
}

/**
 * Folder types 5 and 3 always get the header. Type 6 gets it only when expiry days are nonzero,
 * including negative values.
 */
private fun shouldAddEmptyFolderHeader(adapterUpdate: MailListAdapterUpdate) =
    with(adapterUpdate) {
        folderUpdate.folderType == 5 ||
                folderUpdate.folderType == 3 ||
                (
                        folderUpdate.folderType == 6 &&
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
        // The footer is added only for a non-empty Folder list whose type is neither 4 nor 1.
        if (adapterUpdate.folderUpdate.folderType != 4 &&
            adapterUpdate.folderUpdate.folderType != 1 &&
            adapterUpdate.newListItems.isNotEmpty() &&
            adapterUpdate.mailList is Folder
        ) {
            add(MailListFooterItem())
        }
    }
