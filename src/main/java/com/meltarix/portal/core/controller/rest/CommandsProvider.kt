package com.meltarix.portal.core.controller.rest

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.commands.mail.MailCommand

/**
 * The app's commands on an account at the mail service.
 */
class CommandsProvider {

    /**
     * Reads the account's spam setting again: the spam folder among its special folders ("-NONE-"
     * while spam is not sorted out). With [force], the folder list is read whatever etag it has.
     */
    fun getSpamSettingCommand(account: Account, force: Boolean) = MailCommand {
        // The operation runs on every doCommand call. Only a RequestException becomes a
        // CommandException.
        try {
            MailSyncModule.mailSyncComponent.listSmartFolderOperation.execute(account.uuid, force)
        } catch (e: RequestException) {
            throw CommandException(e)
        }
    }
}
