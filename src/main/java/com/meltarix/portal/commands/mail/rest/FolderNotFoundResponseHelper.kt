package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.trackingcrashes.CrashManager

object FolderNotFoundResponseHelper {

    /**
     * Fails when the folder is gone or belongs to another account than [account]; with [report], a
     * folder of another account is also submitted as a handled crash.
     */
    @JvmStatic
    @Throws(CommandException::class)
    fun verifyFolderMatchesAccount(crashManager: CrashManager, account: MailSyncAccount, mailFolder: MailFolder?, report: Boolean) {
        // A null folder counts as gone.
        if (mailFolder != null && mailFolder.accountId == account.accountId) {
            return
        }
        val exception = IllegalStateException("Folder ${mailFolder?.id} is not one of account ${account.accountId}")
        // Only a folder of another account is reported; a gone folder just throws.
        if (report && mailFolder != null) {
            crashManager.submitHandledCrash(exception, "Folder of another account")
        }
        throw CommandException(exception)
    }
}
