package com.meltarix.portal.helper

import android.content.Context
import android.content.Intent
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.HostActivity

/**
 * Intents that open the app on an account's folder from outside (a notification, a widget).
 */
object IntentBuilder {

    /**
     * Always opens an IMAP folder. Each flag is added only when asked: newTask alone gives
     * FLAG_ACTIVITY_NEW_TASK and nothing else.
     */
    @JvmStatic
    fun createIntentOpenFromIntentOrWidget(context: Context, accountId: Long, folderId: Long, newTask: Boolean, clearTop: Boolean): Intent =
        Intent(context, HostActivity::class.java)
            .putExtra(HostActivity.KEY_MAIL_ACCOUNT_ID, accountId)
            .putExtra(HostActivity.KEY_MAIL_FOLDER, Folder.ImapFolder(folderId))
            .addFlags((if (newTask) Intent.FLAG_ACTIVITY_NEW_TASK else 0) or (if (clearTop) Intent.FLAG_ACTIVITY_CLEAR_TOP else 0))
}
