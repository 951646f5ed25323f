package com.meltarix.portal

import android.app.Application
import androidx.work.Configuration
import com.meltarix.android.pgp.PgpModule
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.smadi2.Smadi2Module
import com.meltarix.portal.android.mail.tracking2.Tracking2Module
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.securityverification.SecurityVerificationModule
import com.meltarix.portal.appmon.AppMonUncaughtExceptionHandler
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.authentication.network.NetworkCommunicatorProvider
import com.meltarix.portal.injection.ApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.injection.DaggerApplicationComponent
import com.meltarix.portal.injection.modules.ApplicationModule
import com.meltarix.portal.modules.ModulesManager
import com.meltarix.portal.util.logging.FileLogTree
import com.meltarix.portal.worker.DownloadConfigWorker
import com.meltarix.portal.worker.DownloadFAQConfigWorker
import com.meltarix.portal.worker.DownloadTrustedDialogConfigWorker
import de.web.mobile.android.mail.R
import timber.log.Timber

/**
 * The app's Application, named in the manifest: creates the app-wide component, sets up logging,
 * crash reporting and the feature modules, and fetches the remote config.
 */
open class MailApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    private var modulesManager: ModulesManager? = null

    /**
     * The host's tab modules, set up on first use.
     */
    fun getModulesManager(): ModulesManager = modulesManager ?: ModulesManager(this).also { modulesManager = it }

    /**
     * The device's advertising id. Play services, which give it, are not part of this build: as
     * their stand-in there is none.
     */
    open fun getAdvertisingId(): String? = null

    override fun onCreate() {
        super.onCreate()
        val component = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
        ComponentProvider.setApplicationComponent(component)

        Timber.plant(FileLogTree(filesDir.path))
        AppMonUncaughtExceptionHandler.setup(component.getMailAppMonProxy())
        initModules(component)

        DownloadConfigWorker.Enqueuer(this).enqueueNow()
        DownloadFAQConfigWorker.Enqueuer(this).enqueueNow()
        DownloadTrustedDialogConfigWorker.Enqueuer(this).enqueueNow()
    }

    /**
     * The feature modules that build so far, in GradleModuleInitializer's order.
     */
    private fun initModules(component: ApplicationComponent) {
        AccountModule.init(this, component.getPreferences())
        TrackingModule.init(
            context = this,
            trackingModulePlugin = component.getTrackingModulePlugin(),
            brainBatchTrackingUrlLive = getString(R.string.brain_batch_base_tracking_url_live),
            einsundeinsTrackingUrlTrop = getString(R.string.einsundeins_tracking_url_trop),
            agofId = getString(R.string.agof_id),
        )
        Tracking2Module.init(context = this, adapter = component.getTracking2Adapter())
        Smadi2Module.init(context = this, adapter = component.getSmadi2Adapter())
        AuthenticationModule.init(
            this,
            component.getAuthenticationModuleAdapter(),
            component.getOkHttpClient(),
            component.getNonRedirectOkHttpClient(),
            component.getPreferences(),
            { component.getMobileContextListener() },
            object : NetworkCommunicatorProvider.LogoutListener {
                override fun onLogoutReceived(accountId: AccountId, reason: Int) {
                    component.getLogoutEventManager().onLogoutReceived(accountId, reason)
                }
            },
        )
        DraftSyncModule.init(this, component.getMailDraftSyncModuleAdapter())
        OutboxSyncModule.init(this, component.getMailOutboxSyncModuleAdapter())
        ComposeModule.init(this, component.getMailComposeModulePlugin(), component.getTrackingCrashesAdapter(), component.getOkHttpClient())
        PgpModule.init(this, component.getMailPgpModulePlugin(), component.getOkHttpClient())
        LoginModule.init(this, component.getMailLoginAdapter())
        TrackAndTraceModule.init(this, component.getTrackAndTraceAdapter())
        MailSyncModule.init(this, component.getMailSyncModuleAdapter())
        SecurityVerificationModule.init(this, component.getSecurityVerificationModuleAdapter(), component.getBackgroundDispatcher())
    }
}
