package com.meltarix.portal.ui.login

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.service.PersistentCommandEnqueuer

/**
 * The app's side of the login module: a signed-in account becomes the one in use, and its folders
 * are listed.
 */
class MailLoginAdapter(
    private val preferences: Preferences,
    private val persistentCommandEnqueuer: PersistentCommandEnqueuer,
) : LoginModuleAdapter {
    override fun onLoginSucceeded(accountId: AccountId) {
        // The signed-in account becomes the last used one, so the app opens with it next.
        preferences.setLastUsedAccountId(accountId.id)
        // Folders are listed right after sign-in, through the persistent command queue.
        persistentCommandEnqueuer.listFolders(accountId.id, false)
    }
}
