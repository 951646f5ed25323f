package com.meltarix.portal.ui.login

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.login.LoginModuleAdapter

/**
 * The app's side of the login module: a signed-in account becomes the one in use.
 */
class MailLoginAdapter(private val preferences: Preferences) : LoginModuleAdapter {
    override fun onLoginSucceeded(accountId: AccountId) {
        preferences.setLastUsedAccountId(accountId.id)
    }
}
