package com.meltarix.portal.helper

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.model.Folder

/**
 * The folder questions of the mail tab. They read the database: not for the main thread.
 */
class FolderHelperWrapper(
    private val preferences: Preferences,
    private val featureManager: FeatureManager,
) {

    /**
     * The folder an account opens with: its General category with One Inbox, else its inbox.
     */
    fun getDefaultFolder(accountId: Long): Folder = FolderHelper.getFolderForType(
        if (featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)) {
            // One Inbox on for the account: it opens on the General category, found as a virtual
            // folder.
            FolderTypes.FOLDER_TYPE_GENERAL
        } else {
            // Also taken when the account id has no account; getFolderForType then answers
            // Folder.Invalid.
            FolderTypes.FOLDER_TYPE_INBOX
        },
        accountId,
    )

    /**
     * Whether the user switched the account to One Inbox, where all its mails show together.
     */
    fun isConverseModeActive(accountId: Long): Boolean = preferences.getAccount(accountId)?.isOneInboxActive == true

    /**
     * Whether [folder] is the inbox among the smart-inbox categories: the General category.
     */
    fun isSmartCategoryInbox(folder: Folder): Boolean =
        folder is Folder.VirtualFolder && folder.type == FolderTypes.FOLDER_TYPE_GENERAL
}
