/*
 * init builds one ComposeComponent from the application context, and every later reader shares its
 * plugin, crash adapter and HTTP client.
 */
package com.meltarix.portal.android.mail.compose

import android.content.Context
import com.meltarix.portal.android.mail.compose.identities.IdentityRepo
import com.meltarix.portal.android.mail.compose.ui.dialog.DeleteDraftDialogPreferences
import com.meltarix.portal.core.MailComposeModulePlugin
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl
import okhttp3.OkHttpClient

/**
 * Compose module entry point. init must run before [composeComponent] is read.
 */
object ComposeModule {

    /**
     * Reading before init throws UninitializedPropertyAccessException; a second init replaces the
     * component.
     */
    lateinit var composeComponent: ComposeComponent
        private set

    @JvmStatic
    fun init(
        context: Context,
        mailComposeModulePlugin: MailComposeModulePlugin,
        trackingCrashesAdapter: TrackingCrashesAdapterImpl,
        okHttpClient: OkHttpClient,
    ) {
        // The application context is kept, so the component holds no activity.
        composeComponent = ComposeComponent(context.applicationContext, mailComposeModulePlugin, trackingCrashesAdapter, okHttpClient)
    }
}

/**
 * What the compose module keeps and hands out.
 */
class ComposeComponent internal constructor(
    private val context: Context,
    val mailComposeModulePlugin: MailComposeModulePlugin,
    val trackingCrashesAdapter: TrackingCrashesAdapterImpl,
    val okHttpClient: OkHttpClient,
) {

    /**
     * Each call returns a new instance; nothing is cached.
     */
    fun deleteDraftDialogPreferences() = DeleteDraftDialogPreferences()

    /**
     * A new IdentityRepo on each call, all reading the same preferences file.
     */
    fun provideIdentityRepo() = IdentityRepo(context)
}
