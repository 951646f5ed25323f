/*
 * Replaces the old default mail signature with the current default, both on an account and on each
 * compose identity that belongs to that account. The comparison ignores leading and trailing
 * whitespace, so only signatures that equal the old default apart from that whitespace are
 * changed, and custom signatures are left as they are. All of the work, including the account save
 * and the blocking identity updates, runs on the given dispatcher, which is IO by default.
 */
package com.meltarix.portal.helper

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.compose.identities.IdentityRepo
import dagger.Reusable
import de.web.mobile.android.mail.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Reusable
class MailSignatureUpdater(
    private val preferences: Preferences,
    private val context: Context,
    private val identityRepo: IdentityRepo
) {

    suspend fun updateMailSignatureIfNecessary(account: Account, backgroundDispatcher: CoroutineContext = Dispatchers.IO) {
        withContext(backgroundDispatcher) {
            val defaultSignatureOld = context.getString(R.string.default_signature_old)
            if (account.signature.isOldSignature(defaultSignatureOld)) {
                account.signature = context.getString(R.string.default_signature)
                account.save(preferences)
            }
            identityRepo.getComposeIdentities()
                .filter { it.accountId == account.id }
                .forEach {
                    if (it.signature.isOldSignature(defaultSignatureOld)) {
                        identityRepo.updateIdentitySignatureBlocking(it, context.getString(R.string.default_signature))
                    }
            }
        }
    }

    /**
     * Trimming makes a signature such as "  old " match "old" through the trimStart().trimEnd()
     * check.
     */
    private fun String.isOldSignature(oldSignature: String) =
        this == oldSignature ||
                trimStart() == oldSignature ||
                trimEnd() == oldSignature ||
                trimStart().trimEnd() == oldSignature
}
