package com.meltarix.portal.android.mail.login

import com.meltarix.portal.android.mail.account.data.AccountId

/**
 * What the login module asks of the app.
 */
interface LoginModuleAdapter {
    /**
     * An account was signed in and stored: the app goes on with it.
     */
    fun onLoginSucceeded(accountId: AccountId)
}
