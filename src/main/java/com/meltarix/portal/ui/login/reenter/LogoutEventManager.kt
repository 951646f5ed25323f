/*
 * Turns a server's logout of an account into a fresh sign-in: the account is looked up by its
 * uuid, and the code-grant screen opens with its uuid, id and login name.
 */
package com.meltarix.portal.ui.login.reenter

import android.content.Context
import android.content.Intent
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantViewModel
import timber.log.Timber

/**
 * When the server ends an account's session, asks the user to sign that account in again.
 */
class LogoutEventManager(private val context: Context, private val preferences: Preferences) {

    fun onLogoutReceived(accountId: AccountId, reason: Int) {
        Timber.i("Logout received for account %s, reason %d", accountId.id, reason)
        // An account missing from the preferences stops here, after the log line, and no screen
        // opens.
        val account = preferences.getAccount(accountId.uuid) ?: return
        // NEW_TASK lets a context that is not an activity start the screen.
        context.startActivity(
            Intent(context, CodeGrantActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(CodeGrantViewModel.EXTRA_ACCOUNT_UUID, account.uuid)
                .putExtra(CodeGrantViewModel.EXTRA_ACCOUNT_ID, account.id)
                .putExtra(CodeGrantViewModel.EXTRA_LOGIN_NAME, account.loginName),
        )
    }
}
