/*
 * Connects the app's feature modules to their app-side adapters and plugins at startup.
 * GradleModuleInitializer takes every collaborator through its constructor, and its one method,
 * initialize, hands them to each module's static init call together with the Context. Control runs
 * straight through those calls in the order written, with no branching. The same okHttpClient
 * instance goes to several modules. Authentication logout events are routed to a
 * LogoutEventManager that is created only when first needed.
 */
package com.meltarix.portal

import android.content.Context
import com.meltarix.android.pgp.PgpModule
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.AccountModule
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.emig.EmigDomainsModule
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.netid.NetIdModule
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.smadi2.Smadi2Module
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.android.mail.tracking2.Tracking2Module
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogModule
import com.meltarix.portal.android.securityverification.SecurityVerificationModule
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.authentication.network.NetworkCommunicatorProvider
import com.meltarix.portal.core.MailComposeModulePlugin
import com.meltarix.portal.core.MailDraftSyncModuleAdapter
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter
import com.meltarix.portal.core.MailPgpModulePlugin
import com.meltarix.portal.core.MailSyncModuleAdapterImpl
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.smadi2.Smadi2Adapter
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.tracking2.Tracking2Adapter
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter
import com.meltarix.portal.ui.login.MailLoginAdapter
import com.meltarix.portal.ui.login.reenter.LogoutEventManager
import com.meltarix.portal.ui.maillist.CoCosConfigModuleAdapterImpl
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl
import de.web.mobile.android.mail.R
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.OkHttpClient

/**
 * Holds only the constructor-injected collaborators and keeps no state of its own. The two
 * dagger.Lazy parameters postpone creating their targets, so building this class does not build
 * them.
 */
class GradleModuleInitializer(
    private val context: Context,
    private val trackingModulePlugin: TrackingModulePlugin,
    private val okHttpClient: OkHttpClient,
    private val nonRedirectOkHttpClient: OkHttpClient,
    private val mailComposeModulePlugin: MailComposeModulePlugin,
    private val mailPgpModulePlugin: MailPgpModulePlugin,
    private val mailDraftSyncModuleAdapter: MailDraftSyncModuleAdapter,
    private val mailOutboxSyncModuleAdapter: MailOutboxSyncModuleAdapter,
    private val mailSyncModuleAdapter: MailSyncModuleAdapterImpl,
    private val trackAndTraceAdapter: TrackAndTraceAdapter,
    private val mailLoginAdapter: MailLoginAdapter,
    private val trustedDialogAdapter: TrustedDialogAdapter,
    private val preferences: Preferences,
    private val mailListModuleAdapter: MailListModuleAdapterImpl,
    private val coCosConfigModuleAdapter: CoCosConfigModuleAdapterImpl,
    private val featureManagerModuleAdapter: FeatureManagerModuleAdapter,
    private val securityVerificationModuleAdapter: SecurityVerificationModuleAdapterImpl,
    private val backgroundDispatcher: CoroutineDispatcher,
    private val netIdModuleAdapter: NetIdModuleAdapterImpl,
    private val trackingCrashesAdapter: TrackingCrashesAdapterImpl,
    private val authenticationModuleAdapter: AuthenticationModuleAdapterImpl,
    private val mobileContextListener: dagger.Lazy<NetworkCommunicatorProvider.MobileContextListener>,
    private val logoutEventManager: dagger.Lazy<LogoutEventManager>,
    private val tracking2Adapter: Tracking2Adapter,
    private val smadi2Adapter: Smadi2Adapter
) {
    // Runs every module init call in sequence. Nothing here checks whether it has already run, so
    // a second call repeats each init with the same arguments. Any dependency between modules is
    // expressed only by call order, so check each module before reordering the calls.
    fun initialize() {
        // AccountModule is set up first, with the shared Preferences. The same Preferences object
        // is passed to AuthenticationModule later in this method.
        AccountModule.init(context, preferences)
        // The tracking URLs and the id come from string resources and are read through the Context
        // each time this runs. Changing them therefore means editing resources, not this call.
        TrackingModule.init(
            context = context,
            trackingModulePlugin = trackingModulePlugin,
            brainBatchTrackingUrlLive = context.getString(R.string.brain_batch_base_tracking_url_live),
            einsundeinsTrackingUrlTrop = context.getString(R.string.einsundeins_tracking_url_trop),
            agofId = context.getString(R.string.agof_id)
        )

        Tracking2Module.init(
            context = context,
            adapter = tracking2Adapter
        )

        Smadi2Module.init(
            context = context,
            adapter = smadi2Adapter
        )

        // Takes both HTTP clients: the general okHttpClient and nonRedirectOkHttpClient.
        // mobileContextListener is passed as a Lazy without calling get, so resolving it is left
        // to AuthenticationModule.
        AuthenticationModule.init(
            context,
            authenticationModuleAdapter,
            okHttpClient,
            nonRedirectOkHttpClient,
            preferences,
            mobileContextListener,
            object : NetworkCommunicatorProvider.LogoutListener {
                // This anonymous listener adapts the callback interface to LogoutEventManager. It
                // forwards the accountId and the integer reason unchanged and does not interpret
                // them.
                override fun onLogoutReceived(accountId: AccountId, reason: Int) {
                    // get() on a dagger.Lazy creates the manager on first use and returns that
                    // same instance on later calls. The manager is therefore built only when the
                    // first logout arrives, not during initialize.
                    logoutEventManager.get().onLogoutReceived(accountId, reason)
                }
            }
        )

        // EmigDomains, Compose, Pgp and NetId below receive the same okHttpClient instance that
        // AuthenticationModule got. They share it rather than each getting its own.
        EmigDomainsModule.init(context, okHttpClient)
        DraftSyncModule.init(context, mailDraftSyncModuleAdapter)
        OutboxSyncModule.init(context, mailOutboxSyncModuleAdapter)
        ComposeModule.init(context, mailComposeModulePlugin, trackingCrashesAdapter, okHttpClient)
        PgpModule.init(context, mailPgpModulePlugin, okHttpClient)
        LoginModule.init(context, mailLoginAdapter)
        TrustedDialogModule.init(context, trustedDialogAdapter)
        TrackAndTraceModule.init(context, trackAndTraceAdapter)
        // MailListModule is the only module here that takes three adapters: mail list,
        // configuration and feature manager.
        MailListModule.init(context, mailListModuleAdapter, coCosConfigModuleAdapter, featureManagerModuleAdapter)
        MailSyncModule.init(context, mailSyncModuleAdapter)
        NetIdModule.init(context, okHttpClient, netIdModuleAdapter)
        // The injected backgroundDispatcher is passed only to SecurityVerificationModule. That
        // makes it the one module here given a coroutine dispatcher from outside.
        SecurityVerificationModule.init(context, securityVerificationModuleAdapter, backgroundDispatcher)
    }
}
