package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE as MODULE_DOWNLOAD_MISSING_MAILS_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_FAILURE as MODULE_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_INTERNAL_FAILURE as MODULE_INTERNAL_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_LOAD_MORE_FAILURE as MODULE_LOAD_MORE_FAILURE

/**
 * Event definitions of the app's mail screens and syncs; the sync's are the mail sync module's.
 */
open class MailTrackerSections {
    companion object {

        @JvmField
        val MAILSYNC_FAILURE = MODULE_FAILURE

        @JvmField
        val MAILSYNC_INTERNAL_FAILURE = MODULE_INTERNAL_FAILURE

        @JvmField
        val MAILSYNC_LOAD_MORE_FAILURE = MODULE_LOAD_MORE_FAILURE

        @JvmField
        val MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE = MODULE_DOWNLOAD_MISSING_MAILS_FAILURE
    }
}
