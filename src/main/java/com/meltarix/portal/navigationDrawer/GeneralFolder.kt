package com.meltarix.portal.navigationDrawer

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.model.Folder

/**
 * True when [folder] has no place in the account's One Inbox drawer, which shows the General
 * category instead of the inbox: it is no folder, or the account's inbox. Reads the database.
 */
fun accountIsMissingGeneralFolder(accountId: Long, folder: Folder): Boolean =
    folder.isInvalidFolder || folder == FolderHelper.getFolderForType(FolderTypes.FOLDER_TYPE_INBOX, accountId)

/**
 * The account's General category. Reads the database.
 */
fun getGeneralFolder(accountId: Long): Folder = FolderHelper.getFolderForType(FolderTypes.FOLDER_TYPE_GENERAL, accountId)
