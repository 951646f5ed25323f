package com.meltarix.portal.android.mail.trusteddialog

import android.content.Context

/**
 * Trusted dialog module entry point: keeps what the app gives it at start.
 */
object TrustedDialogModule {

    lateinit var context: Context
        private set

    lateinit var trustedDialogModuleAdapter: TrustedDialogModuleAdapter
        private set

    @JvmStatic
    fun init(context: Context, trustedDialogModuleAdapter: TrustedDialogModuleAdapter) {
        // Only the application context is kept, so this singleton does not hold on to an activity.
        this.context = context.applicationContext
        this.trustedDialogModuleAdapter = trustedDialogModuleAdapter
    }
}
