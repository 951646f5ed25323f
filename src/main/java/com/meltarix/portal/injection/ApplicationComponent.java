/*
 * Declares the app-wide Dagger graph: the listed modules supply the bindings, and each getter lets
 * code that Dagger does not construct, such as FolderHelper or FeatureManager's account lookup,
 * pull a dependency through ComponentProvider. Because the component is @Singleton, bindings
 * scoped @Singleton in those modules are created once and shared by every caller of the getters.
 * The inject methods fill the @Inject members of objects created elsewhere. ComponentProvider must
 * hold the built component before any getter is reached, or its lateinit field throws on first
 * access.
 */
package com.meltarix.portal.injection;

import com.meltarix.portal.debug.AdvertisementModule;
import com.meltarix.portal.debug.BadgesModule;
import com.meltarix.portal.debug.Swipe2UpsellModule;
import com.meltarix.portal.manager.Smadi2DataStoreManager;
import com.meltarix.portal.android.mail.mailsync.sync.FolderSync;
import com.meltarix.portal.core.MailComposeModulePlugin;
import com.meltarix.portal.core.MailDraftSyncModuleAdapter;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter;
import com.meltarix.portal.core.MailSyncModuleAdapterImpl;
import com.meltarix.portal.injection.modules.MailListConnector;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.cocosconfig.ConfigBlock;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.featuretoggle.features.Tracking2ConfigurationProvider;
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl;
import com.meltarix.portal.network.MobileContextListenerImpl;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.login.reenter.LogoutEventManager;
import com.meltarix.portal.injection.modules.AppMonModule;
import com.meltarix.portal.injection.modules.ComposeDaggerModule;
import com.meltarix.portal.injection.modules.PgpDaggerModule;
import com.meltarix.portal.injection.modules.ApplicationModule;
import com.meltarix.portal.injection.modules.DatabaseDaggerModule;
import com.meltarix.portal.injection.modules.FAQCocosModule;
import com.meltarix.portal.injection.modules.LoginDaggerModule;
import com.meltarix.portal.injection.modules.MailSearchModule;
import com.meltarix.portal.manager.InAppRatingManager;
import com.meltarix.portal.smadi2.Smadi2Adapter;
import com.meltarix.portal.tracking2.Tracking2Adapter;
import com.meltarix.portal.GradleModuleInitializer;
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl;
import com.meltarix.portal.ui.pgp.keychain.PublicKeySearchDialogFragment;

import java.util.Map;
import java.util.Set;

import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager;
import com.meltarix.portal.ui.main.MainFragment;
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl;
import com.meltarix.portal.manager.Tracking2DataStoreManager;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Component;
import kotlinx.coroutines.CoroutineDispatcher;
import okhttp3.OkHttpClient;

/**
 * The app-wide object graph, reached through {@link ComponentProvider#getApplicationComponent()}.
 */
@Singleton
@Component(modules = {ApplicationModule.class, AppMonModule.class, DatabaseDaggerModule.class, LoginDaggerModule.class,
        MailSearchModule.class, FAQCocosModule.class, ComposeDaggerModule.class, PgpDaggerModule.class})
public interface ApplicationComponent {

    MailApplication getMailApplication();

    // FeatureManager and FolderHelper resolve account ids through this; they treat an id with no
    // account as feature off or as Folder.Invalid.
    Preferences getPreferences();

    MailAppMonProxy getMailAppMonProxy();

    MailCommunicatorProvider getMailCommunicatorProvider();

    TrackingModulePlugin getTrackingModulePlugin();

    OkHttpClient getOkHttpClient();

    // The qualifier selects the client a module binds under "nonRedirect"; without it this getter
    // would return the same unqualified client as getOkHttpClient.
    @Named("nonRedirect")
    OkHttpClient getNonRedirectOkHttpClient();

    CoroutineDispatcher getBackgroundDispatcher();

    // Exposed as the concrete class, so callers reach its resource-backed endpoints and client id
    // directly rather than through the authentication module's interface.
    AuthenticationModuleAdapterImpl getAuthenticationModuleAdapter();

    MobileContextListenerImpl getMobileContextListener();

    LogoutEventManager getLogoutEventManager();

    MailLoginAdapter getMailLoginAdapter();

    SecurityVerificationModuleAdapterImpl getSecurityVerificationModuleAdapter();

    CrashManager getCrashManager();

    // FolderHelper fetches folderDao and virtualFolderDao through this on every call instead of
    // holding a DAO reference.
    MailDatabase getMailDatabase();

    Set<ConfigBlock<ConfigDocument>> getConfigBlocks();

    CocosCommandProvider getCocosCommandProvider();

    // Its map needs an entry for every FeatureEnum any caller asks about, since isFeatureEnabled
    // looks features up with getValue, which throws on a missing key.
    FeatureManager getFeatureManager();

    InAppRatingManager getInAppRatingManager();

    Tracking2ConfigurationProvider getTracking2ConfigurationProvider();

    InboxAdsRetriever getInboxAdsRetriever();

    InboxAdDbInserter getInboxAdDbInserter();

    InboxAdDeleter getInboxAdDeleter();

    InboxAdRoomDatabase getInboxAdRoomDatabase();

    MailRepository getMailRepository();

    Smadi2Adapter getSmadi2Adapter();

    Tracking2Adapter getTracking2Adapter();

    Tracking2DataStoreManager getTracking2DataStoreManager();

    // The SMADI2 debug panel reads the first value of its switch flows from this before binding
    // the switches.
    Smadi2DataStoreManager getSmadi2DataStoreManager();

    AdvertisementModule getAdvertisementModule();

    GradleModuleInitializer getGradleModuleInitializer();

    MailSyncModuleAdapterImpl getMailSyncModuleAdapter();

    MailDraftSyncModuleAdapter getMailDraftSyncModuleAdapter();

    MailOutboxSyncModuleAdapter getMailOutboxSyncModuleAdapter();

    /**
     * The special folders' list connectors, by folder type (MailListExtensionModule).
     */
    Map<Integer, MailListConnector> getMailListConnectors();

    FolderSync getBaseFolderSync();

    PayMailManager getPayMailManager();

    NavigationDrawerManager getNavigationDrawerManager();

    MailListModuleAdapterImpl getMailListModuleAdapter();

    MailComposeModulePlugin getMailComposeModulePlugin();

    MailPgpModulePlugin getMailPgpModulePlugin();

    TrackingCrashesAdapterImpl getTrackingCrashesAdapter();

    TrackAndTraceAdapter getTrackAndTraceAdapter();

    // Members injection sets the @Inject fields and methods of the passed object; it must run
    // before those fields are read, and a subclass instance gets only the members this declared
    // parameter type knows.
    void inject(MainFragment mainFragment);

    // Same members injection, here for the public key search dialog.
    void inject(PublicKeySearchDialogFragment publicKeySearchDialogFragment);

    void inject(Swipe2UpsellModule swipe2UpsellModule);

    void inject(BadgesModule badgesModule);
}
