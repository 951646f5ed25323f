package com.meltarix.portal.android.mail.mailsync

import android.content.Context

/**
 * Mail sync module entry point. init must run before [mailSyncComponent] is read.
 */
object MailSyncModule {

    lateinit var mailSyncComponent: MailSyncComponent
        private set

    @JvmStatic
    fun init(context: Context, mailSyncModuleAdapter: MailSyncModuleAdapter) {
        // Stores the application context, so the component never holds an activity. Calling init
        // again replaces the component.
        mailSyncComponent = MailSyncComponent(context.applicationContext, mailSyncModuleAdapter)
    }
}
