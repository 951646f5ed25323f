/*
 * Wires the mail app's object graph. `initialize` assigns one `Provider` per dependency, and each
 * interface getter or `inject` method draws from those providers. Providers wrapped in
 * `DoubleCheck.provider` build their object on the first `get` and return that same instance
 * afterwards. Plain lambdas, method references and bare factories build a fresh object on every
 * `get`. Most lambdas read sibling provider fields only when invoked, so a chain such as feature
 * manager → features config block → folder service switcher → mail database is resolved on first
 * demand. `Builder` is the only way to create the component: it requires an `ApplicationModule`
 * and supplies default `AppMonModule` and `FAQCocosModule` instances.
 */
package com.meltarix.portal.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.database.MailDatabaseModuleAdapter;
import com.meltarix.portal.android.mail.account.AccountModule;
import com.meltarix.portal.android.mail.account.manager.AccountManager;
import com.meltarix.portal.android.cocos.CocosCommunicator;
import com.meltarix.portal.ads.AdController;
import com.meltarix.portal.ads.AditionTargetingProvider;
import com.meltarix.portal.ads.ApplicationHelper;
import com.meltarix.portal.ads.DeviceTargetingHelper;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.ads.inboxad.InboxAdDeleteTracker_Factory;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter;
import com.meltarix.portal.ads.inboxad.InboxAdDeleter_Factory;
import com.meltarix.portal.ads.inboxad.InboxAdDownloader;
import com.meltarix.portal.ads.inboxad.InboxAdPreferences;
import com.meltarix.portal.ads.inboxad.InboxAdResponseConverter_Factory;
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever;
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever_Factory;
import com.meltarix.portal.ads.inboxad.RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory;
import com.meltarix.portal.ads.inboxad.SmAdiCommunicator;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper;
import com.meltarix.portal.android.mail.tracking.TrackingModule;
import com.meltarix.portal.database.providers.clients.MailProviderClient;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.featuretoggle.features.SmartCategoriesForInboxAdProvider;
import com.meltarix.portal.helper.AdvertisementHelperProvider;
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter;
import com.meltarix.portal.mail.maillist.ads.CriteoWrapper;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.debug.AdvertisementModule;
import com.meltarix.portal.debug.BadgesModule;
import com.meltarix.portal.debug.Swipe2UpsellModule;
import com.meltarix.portal.debug.AdvertisementModule_Factory;
import com.meltarix.portal.manager.Smadi2DataStoreManager;
import com.meltarix.portal.smadi2.Smadi2Adapter;
import com.meltarix.portal.tracking2.Tracking2Adapter;
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter;
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl;
import com.meltarix.portal.ui.maillist.CoCosConfigModuleAdapterImpl;
import com.meltarix.portal.GradleModuleInitializer;
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore;
import de.web.mobile.android.mail.R;
import okhttp3.HttpUrl;
import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.cocosconfig.ConfigBlock;
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument;
import com.meltarix.portal.cocosconfig.network.ConfigDocument;
import com.meltarix.portal.commands.CocosCommandProvider;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl_Factory;
import com.meltarix.portal.core.restmail.sync.SmartFolderServiceSwitcher;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.android.mail.mailsync.MailSyncModule;
import com.meltarix.portal.android.mail.mailsync.sync.FolderSync;
import com.meltarix.portal.commands.mail.CommandFactory;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.core.MailComposeModulePlugin;
import com.meltarix.portal.core.MailDraftSyncModuleAdapter;
import com.meltarix.portal.core.MailPgpModulePlugin;
import com.meltarix.portal.core.MailPgpModulePlugin_Factory;
import com.meltarix.portal.injection.modules.ComposeDaggerModule;
import com.meltarix.portal.injection.modules.PgpDaggerModule;
import com.meltarix.portal.trackandtrace.TrackAndTraceAdapter;
import com.meltarix.portal.trackingcrashes.TrackingCrashesAdapterImpl;
import com.meltarix.portal.ui.pgp.keychain.PublicKeySearchDialogFragment;
import com.meltarix.portal.ui.pgp.keychain.PublicKeySearchDialogFragment_MembersInjector;
import com.meltarix.portal.core.MailDraftSyncModuleAdapter_Factory;
import com.meltarix.portal.core.MailOutboxSyncModuleAdapter;
import com.meltarix.portal.core.MailSyncModuleAdapterImpl;
import com.meltarix.portal.core.OutboxToDraftRepresentationConverter;
import com.meltarix.portal.android.mail.draftsync.DraftRepo;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter;
import com.meltarix.portal.injection.modules.DraftSyncDaggerModule;
import com.meltarix.portal.injection.modules.OutboxSyncDaggerModule;
import com.meltarix.portal.injection.modules.MailListConnector;
import com.meltarix.portal.injection.modules.MailListExtensionModule;
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftFolderObserver;
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftListItemClickExecutor;
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftsDeletionActionHandler;
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftsGetter;
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxDeletionActionHandler;
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxFolderObserver;
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxGetter;
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxListItemClickExecutor;
import com.meltarix.portal.core.MailSyncModuleAdapterImpl_Factory;
import com.meltarix.portal.core.controller.rest.CommandsProvider;
import com.meltarix.portal.core.restmail.sync.BaseFolderSync;
import com.meltarix.portal.core.restmail.sync.MailSyncExceptionHandler;
import com.meltarix.portal.core.restmail.sync.SyncChangeSetCalculator;
import com.meltarix.portal.notifications.message.MessageNotificationManager;
import com.meltarix.portal.push.PushProblemTracker;
import com.meltarix.portal.database.repositories.FolderRepository;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.featuretoggle.features.Tracking2ConfigurationProvider;
import com.meltarix.portal.helpandfeedback.dao.FAQDao;
import com.meltarix.portal.injection.modules.AppMonModule;
import com.meltarix.portal.injection.modules.FAQCocosModule;
import com.meltarix.portal.injection.modules.ApplicationModule;
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl;
import com.meltarix.portal.manager.AppMonConfigBlock;
import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.manager.AnalyticsConfigBlock;
import com.meltarix.portal.manager.CalDavConfigBlock;
import com.meltarix.portal.manager.ClientConfirmationPromptConfigBlock;
import com.meltarix.portal.manager.FAQConfigBlock;
import com.meltarix.portal.manager.FeaturesConfigBlock;
import com.meltarix.portal.manager.InAppRatingManager;
import com.meltarix.portal.manager.LoginWizardConfigBlock;
import com.meltarix.portal.manager.NetIdConfigBlock;
import com.meltarix.portal.manager.NewsConfigBlock;
import com.meltarix.portal.manager.RatingTypeConfigBlock;
import com.meltarix.portal.manager.TrafficControlPreferencesWrapper;
import com.meltarix.portal.manager.Tracking2ConfigBlock;
import com.meltarix.portal.manager.Tracking2DataStoreManager;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.MobileContextListenerImpl;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.login.reenter.LogoutEventManager;
import com.meltarix.portal.util.TimeProvider;

import com.meltarix.portal.android.mail.compose.identities.IdentityRepo;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.helper.FolderHelperWrapper;
import com.meltarix.portal.helper.MailSignatureUpdater;
import com.meltarix.portal.manager.PayMailManager;
import com.meltarix.portal.modules.MailIntentResolver;
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager;
import com.meltarix.portal.ui.main.MainFragment;
import com.meltarix.portal.ui.main.MainFragmentViewModelFactory;
import com.meltarix.portal.ui.main.MainFragmentViewModelFactory_Factory;
import com.meltarix.portal.ui.maillist.MailListModuleAdapterImpl;
import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import okhttp3.OkHttpClient;

/**
 * Holds one provider field per binding. Whether a field is scoped is decided where `initialize`
 * assigns it, not where the field is declared.
 */
@SuppressWarnings("PMD.ClassNamingConventions")
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Unscoped: every `get` calls `ApplicationModule.provideMailApplication` again.
   */
  private Provider<MailApplication> provideMailApplicationProvider;

  private Provider<Context> provideContextProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Preferences> providePreferencesProvider;

  /**
   * Unscoped. Config blocks take it through `DoubleCheck.lazy`, so each block asks the module for
   * `SharedPreferences` at most once, and only when it first needs them.
   */
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  /**
   * Unscoped, so the feature manager and each build of the config block set hold different
   * `AppMonConfigBlock` instances.
   */
  private Provider<AppMonConfigBlock> appMonConfigBlockProvider;

  /**
   * Scoped. Its first `get` pulls four config blocks and, through the features block, the mail
   * database and the command enqueuer.
   */
  private Provider<FeatureManager> provideFeatureManagerProvider;

  private Provider<AppMon> provideAppMonProvider;

  /**
   * Unscoped. Each `get` wraps a new `AppMon`, because the AppMon provider below is unscoped too.
   */
  private Provider<MailAppMonProxy> mailAppMonProxyProvider;

  private Provider<TrackingModulePlugin> trackingModulePluginProvider;

  private Provider<OkHttpClient> provideNonRedirectOkHttpClientProvider;

  private Provider<CoroutineDispatcher> provideBackgroundDispatcherProvider;

  private Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterImplProvider;

  private Provider<MobileContextListenerImpl> mobileContextListenerImplProvider;

  private Provider<LogoutEventManager> logoutEventManagerProvider;

  private Provider<MailLoginAdapter> mailLoginAdapterProvider;

  private Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  /**
   * Resolved by calling the static `AccountModule` accessor on every `get`, never cached here.
   */
  private Provider<AccountManager> accountManagerProvider;

  private Provider<ClientConfirmationPromptConfigBlock> clientConfirmationPromptConfigBlockProvider;

  private Provider<CrashManager> crashManagerProvider;

  private Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterImplProvider;

  private Provider<MailDatabaseModuleAdapter> mailDatabaseModuleAdapterProvider;

  private Provider<MailDatabase> provideMailDatabaseProvider;

  private Provider<PersistentCommandEnqueuer> persistentCommandEnqueuerProvider;

  private Provider<SmartFolderServiceSwitcher> smartFolderServiceSwitcherProvider;

  private Provider<FeaturesConfigBlock> featuresConfigBlockProvider;

  private Provider<RatingTypeConfigBlock> ratingTypeConfigBlockProvider;

  private Provider<Tracking2DataStoreManager> tracking2DataStoreManagerProvider;

  private Provider<Tracking2ConfigBlock> tracking2ConfigBlockProvider;

  /**
   * Rebuilt on every `get` as a new 11-element set that mixes shared singletons with freshly made
   * blocks.
   */
  private Provider<Set<ConfigBlock<ConfigDocument>>> setOfConfigBlockOfConfigDocumentProvider;

  private Provider<FAQDao> provideFAQDaoProvider;

  /**
   * Rebuilt on every `get`, holding a single FAQ block built around the one scoped `FAQDao`.
   */
  private Provider<Set<ConfigBlock<FAQConfigDocument>>> setOfConfigBlockOfFAQConfigDocumentProvider;

  private Provider<CocosCommandProvider> cocosCommandProvider;

  private Provider<InAppRatingManager> inAppRatingManagerProvider;

  private Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  private Provider<AnalyticsConfigBlock> analyticsConfigBlockProvider;

  private Provider<InboxAdRoomDatabase> provideInboxAdRoomDatabaseProvider;

  private Provider<InboxAdPreferences> inboxAdPreferencesProvider;

  private Provider<MailRepository> mailRepositoryProvider;

  private Provider<InboxAdDownloader> inboxAdDownloaderProvider;

  private Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  private Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private Provider<Smadi2DataStoreManager> smadi2DataStoreManagerProvider;

  private Provider<InboxAdDbInserter> inboxAdDbInserterProvider;

  /**
   * Not wrapped in `DoubleCheck`, so each `get` yields a new `InboxAdsRetriever` with its own
   * loader chain.
   */
  private Provider<InboxAdsRetriever> inboxAdsRetrieverProvider;

  private Provider<InboxAdDeleter> inboxAdDeleterProvider;

  private Provider<Smadi2Adapter> smadi2AdapterProvider;

  private Provider<Tracking2Adapter> tracking2AdapterProvider;

  private Provider<TextBodyDownloader> textBodyDownloaderProvider;

  private Provider<MailSyncModuleAdapterImpl> mailSyncModuleAdapterImplProvider;

  private Provider<OutboxToDraftRepresentationConverter> outboxToDraftRepresentationConverterProvider;

  private Provider<MailDraftSyncModuleAdapter> mailDraftSyncModuleAdapterProvider;

  private Provider<MailOutboxSyncModuleAdapter> mailOutboxSyncModuleAdapterProvider;

  /**
   * Built once. Key 1 holds the drafts connector and key 4 the outbox connector.
   */
  private Provider<Map<Integer, MailListConnector>> mapOfIntegerAndMailListConnectorProvider;

  /**
   * Typed as `FolderSync` but filled by `BaseFolderSync.createBaseFolderSync`, built once.
   */
  private Provider<FolderSync> baseFolderSyncProvider;

  private Provider<PayMailManager> payMailManagerProvider;

  private Provider<NavigationDrawerManager> navigationDrawerManagerProvider;

  private Provider<MailModuleTracker> mailModuleTrackerProvider;

  /**
   * Unscoped. Each `MainFragment` injection receives a new view model factory.
   */
  private Provider<MainFragmentViewModelFactory> mainFragmentViewModelFactoryProvider;

  private Provider<MailListModuleAdapterImpl> mailListModuleAdapterImplProvider;

  private Provider<MailComposeModulePlugin> mailComposeModulePluginProvider;

  private Provider<MailPgpModulePlugin> mailPgpModulePluginProvider;

  private Provider<TrackingCrashesAdapterImpl> trackingCrashesAdapterImplProvider;

  private Provider<TrackAndTraceAdapter> trackAndTraceAdapterProvider;

  /**
   * Private, so only `Builder.build` reaches it. `initialize` only assigns providers and calls
   * `get` on none of them directly, so no dependency is built here.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam,
      AppMonModule appMonModuleParam, FAQCocosModule fAQCocosModuleParam) {

    initialize(applicationModuleParam, appMonModuleParam, fAQCocosModuleParam);
  }

  /**
   * Entry point. The caller must set an `ApplicationModule` before `build`.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers handed straight to a `_Factory.create` or `DoubleCheck.lazy` are captured as the
   * field stands at that moment, so they must already be assigned above. Fields read inside a
   * lambda are looked up at `get` time and may be assigned later in this method.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final AppMonModule appMonModuleParam, final FAQCocosModule fAQCocosModuleParam) {
    // Unscoped method reference: every `get` re-enters the module, so this component adds no
    // caching of its own.
    this.provideMailApplicationProvider = applicationModuleParam::provideMailApplication;
    this.provideContextProvider = applicationModuleParam::provideContext;
    // Memoized on first `get`. The non-redirect client, AppMon, Cocos, the SMADI communicator,
    // security verification and Tracking2 all share this one `OkHttpClient`.
    this.provideOkHttpClientProvider = DoubleCheck.provider(applicationModuleParam::provideOkHttpClient);
    // Scoped `Preferences` built from the context on first `get`. Nearly every adapter below reads
    // this single instance.
    this.providePreferencesProvider = DoubleCheck.provider(() -> applicationModuleParam.providePreferences(provideContextProvider.get()));
    // Unscoped. Blocks wrap this provider with `DoubleCheck.lazy`, which defers the module call
    // from block construction to the block's first use and then caches it per block.
    this.provideSharedPreferencesProvider = () -> applicationModuleParam.provideSharedPreferences(provideContextProvider.get());
    // Unscoped: the feature manager receives one instance, and every build of the config block set
    // receives another.
    this.appMonConfigBlockProvider = () -> new AppMonConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider));
    // Not scoped in the module, so each proxy gets its own AppMon instance.
    this.provideAppMonProvider = () -> appMonModuleParam.provideAppMon(provideContextProvider.get(), provideOkHttpClientProvider.get());
    // Scoped. The feature manager, the config block set, the inbox ad chain and
    // `AdvertisementModule` therefore all see the same advertisement settings object.
    this.advertisementConfigBlockProvider = DoubleCheck.provider(() -> new AdvertisementConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider), provideContextProvider.get()));
    // Unscoped, like the AppMon block: the feature manager and the config block set each get their
    // own analytics block.
    this.analyticsConfigBlockProvider = () -> new AnalyticsConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider));
    // Scoped. `featuresConfigBlockProvider` is assigned further down but read only when this
    // lambda first runs, so the forward reference is harmless. The first `get` cascades through
    // the features block into the mail database and the persistent command enqueuer.
    this.provideFeatureManagerProvider = DoubleCheck.provider(() -> applicationModuleParam.provideFeatureManager(appMonConfigBlockProvider.get(), featuresConfigBlockProvider.get(), advertisementConfigBlockProvider.get(), analyticsConfigBlockProvider.get()));
    // Unscoped: `getMailAppMonProxy`, each inbox ad downloader and each Cocos command provider get
    // a separate proxy.
    this.mailAppMonProxyProvider = () -> new MailAppMonProxy(provideAppMonProvider.get(), provideFeatureManagerProvider.get());
    this.trackingModulePluginProvider = DoubleCheck.provider(TrackingModulePlugin::new);
    // Scoped and derived from the scoped main client, so its first `get` also fixes the main
    // client if that has not happened yet.
    this.provideNonRedirectOkHttpClientProvider = DoubleCheck.provider(() -> applicationModuleParam.provideNonRedirectOkHttpClient(provideOkHttpClientProvider.get()));
    // Unscoped: each `get` asks the module for the dispatcher, so any sharing depends on
    // `ApplicationModule`.
    this.provideBackgroundDispatcherProvider = applicationModuleParam::provideBackgroundDispatcher;
    this.authenticationModuleAdapterImplProvider = DoubleCheck.provider(() -> new AuthenticationModuleAdapterImpl(provideContextProvider.get()));
    this.mobileContextListenerImplProvider = DoubleCheck.provider(MobileContextListenerImpl::new);
    // Scoped; the one logout event manager is also handed lazily to the Gradle module initializer.
    this.logoutEventManagerProvider = DoubleCheck.provider(() -> new LogoutEventManager(provideContextProvider.get(), providePreferencesProvider.get()));
    // Scoped. Many adapters and the SMADI token lookup all go through this one communicator
    // provider.
    this.mailCommunicatorProvider = DoubleCheck.provider(() -> new MailCommunicatorProvider(provideContextProvider.get(), provideOkHttpClientProvider.get(), providePreferencesProvider.get()));
    // The account module builds the account manager when it is initialised at start.
    this.accountManagerProvider = AccountModule::getAccountManager;
    // Unscoped: the security verification adapter and the config block set hold different
    // instances.
    this.clientConfirmationPromptConfigBlockProvider = () -> new ClientConfirmationPromptConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider));
    this.crashManagerProvider = DoubleCheck.provider(CrashManager::new);
    // The factory stores these seven providers as they are now, so each must already be assigned
    // above. Wrapping with `DoubleCheck` keeps a single adapter instance.
    this.securityVerificationModuleAdapterImplProvider = DoubleCheck.provider(SecurityVerificationModuleAdapterImpl_Factory.create(provideContextProvider, mailCommunicatorProvider, accountManagerProvider, provideOkHttpClientProvider, provideFeatureManagerProvider, clientConfirmationPromptConfigBlockProvider, crashManagerProvider));
    // Unscoped helper, only consumed once by the scoped database provider below.
    this.mailDatabaseModuleAdapterProvider = () -> new MailDatabaseModuleAdapter(provideContextProvider.get());
    // Scoped: the first `get` builds the database, and every repository and sync class here then
    // shares it.
    this.provideMailDatabaseProvider = DoubleCheck.provider(() -> applicationModuleParam.provideMailDatabase(provideContextProvider.get(), mailDatabaseModuleAdapterProvider.get()));
    // Scoped, so exactly one single-thread executor is created and all enqueued commands run in
    // submission order on it.
    this.persistentCommandEnqueuerProvider = DoubleCheck.provider(() -> new PersistentCommandEnqueuer(providePreferencesProvider.get(), Executors.newSingleThreadExecutor()));
    // Shares the one persistent command enqueuer with the folder service switcher.
    this.mailLoginAdapterProvider = DoubleCheck.provider(() -> new MailLoginAdapter(providePreferencesProvider.get(), persistentCommandEnqueuerProvider.get()));
    // Unscoped, but its only consumer here is the scoped features block, so in practice it is
    // built once. Each build wraps the mail database in a new `FolderRepository`.
    this.smartFolderServiceSwitcherProvider = () -> new SmartFolderServiceSwitcher(new FolderRepository(provideMailDatabaseProvider.get()), providePreferencesProvider.get(), persistentCommandEnqueuerProvider.get());
    // Scoped. Both the feature manager and the config block set receive this same instance.
    this.featuresConfigBlockProvider = DoubleCheck.provider(() -> new FeaturesConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider), smartFolderServiceSwitcherProvider.get(), new TrafficControlPreferencesWrapper(provideContextProvider.get())));
    // Unscoped: the in-app rating manager and the config block set each hold their own rating
    // block.
    this.ratingTypeConfigBlockProvider = () -> new RatingTypeConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider));
    // Scoped, so the data store manager is shared by every `Tracking2ConfigBlock` built below.
    this.tracking2DataStoreManagerProvider = DoubleCheck.provider(() -> new Tracking2DataStoreManager(provideContextProvider.get()));
    // Scoped, one data store manager for the whole component.
    this.smadi2DataStoreManagerProvider = DoubleCheck.provider(() -> new Smadi2DataStoreManager(provideContextProvider.get()));
    // Unscoped: each `get`, including every `getTracking2ConfigurationProvider` call, builds a new
    // block around the shared data store manager.
    this.tracking2ConfigBlockProvider = () -> new Tracking2ConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider), tracking2DataStoreManagerProvider.get());
    // The size hint of 11 matches the 11 `add` calls below. Advertisement and features blocks are
    // shared singletons; the rest are new on each `get`.
    this.setOfConfigBlockOfConfigDocumentProvider = () -> SetBuilder.<ConfigBlock<ConfigDocument>>newSetBuilder(11)
        .add(appMonModuleParam.provideAppMonConfigBlock(appMonConfigBlockProvider.get()))
        .add(clientConfirmationPromptConfigBlockProvider.get())
        .add(new LoginWizardConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider)))
        .add(advertisementConfigBlockProvider.get())
        .add(analyticsConfigBlockProvider.get())
        .add(new CalDavConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider)))
        .add(new NewsConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider)))
        .add(new NetIdConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider)))
        .add(featuresConfigBlockProvider.get())
        .add(ratingTypeConfigBlockProvider.get())
        .add(tracking2ConfigBlockProvider.get())
        .build();
    // Scoped: one `FAQDao` serves every FAQ block built below.
    this.provideFAQDaoProvider = DoubleCheck.provider(() -> fAQCocosModuleParam.provideFAQDao(provideContextProvider.get()));
    // Size hint 1 for the single FAQ block. The module may return a different block than the one
    // passed in.
    this.setOfConfigBlockOfFAQConfigDocumentProvider = () -> SetBuilder.<ConfigBlock<FAQConfigDocument>>newSetBuilder(1)
        .add(fAQCocosModuleParam.provideFAQConfigBlock(new FAQConfigBlock(provideContextProvider.get(), provideFAQDaoProvider.get())))
        .build();
    // Unscoped: each `get` creates a new `CocosCommunicator`, rebuilds both config block sets and
    // makes a new AppMon proxy.
    this.cocosCommandProvider = () -> new CocosCommandProvider(provideContextProvider.get(), new CocosCommunicator(provideOkHttpClientProvider.get()), setOfConfigBlockOfConfigDocumentProvider.get(), setOfConfigBlockOfFAQConfigDocumentProvider.get(), provideSharedPreferencesProvider.get(), mailAppMonProxyProvider.get());
    // Scoped manager holding an unscoped rating block that is not the one in the config block set.
    this.inAppRatingManagerProvider = DoubleCheck.provider(() -> new InAppRatingManager(ratingTypeConfigBlockProvider.get(), new TimeProvider()));
    // Scoped inbox ad database, shared by the downloader, loader, inserter, repository, deleter
    // and `AdvertisementModule`.
    this.provideInboxAdRoomDatabaseProvider = DoubleCheck.provider(() -> applicationModuleParam.provideInboxAdRoomDatabase(provideContextProvider.get()));
    // Unscoped: each inbox ad consumer builds its own preferences wrapper from the shared context,
    // advertisement block and `Preferences`.
    this.inboxAdPreferencesProvider = () -> new InboxAdPreferences(provideContextProvider.get(), advertisementConfigBlockProvider.get(), providePreferencesProvider.get());
    // Unscoped: a new `MailRepository` around the shared mail database on every `get`.
    this.mailRepositoryProvider = () -> new MailRepository(provideMailDatabaseProvider.get());
    // Unscoped: each `get` assembles the whole downloader graph anew, with three separate
    // `TimeProvider` instances.
    this.inboxAdDownloaderProvider = () -> new InboxAdDownloader(
        new AdvertisementHelperProvider(providePreferencesProvider.get(), advertisementConfigBlockProvider.get()),
        inboxAdPreferencesProvider.get(),
        mailAppMonProxyProvider.get(),
        mailRepositoryProvider.get(),
        new SmAdiCommunicator(provideOkHttpClientProvider.get(), HttpUrl.get(provideContextProvider.get().getString(R.string.smadi_base_url)), accountId -> mailCommunicatorProvider.get().accessToken(accountId)),
        new AditionTargetingProvider(new DeviceTargetingHelper(provideMailApplicationProvider.get(), new ConnectivityManagerWrapper(provideContextProvider.get())), new ApplicationHelper()),
        InboxAdResponseConverter_Factory.newInstance(advertisementConfigBlockProvider.get(), new TimeProvider()),
        provideInboxAdRoomDatabaseProvider.get(),
        new TimeProvider(),
        provideFeatureManagerProvider.get(),
        crashManagerProvider.get(),
        new CriteoWrapper(provideContextProvider.get(), advertisementConfigBlockProvider.get()));
    // Unscoped: every `get` builds a new downloader too and asks the shared room database for its
    // inbox ad DAO.
    this.uimInboxAdLoaderProvider = () -> new UimInboxAdLoader(mailRepositoryProvider.get(), inboxAdDownloaderProvider.get(), provideInboxAdRoomDatabaseProvider.get().inboxAdDao(), new SmartCategoriesForInboxAdProvider(advertisementConfigBlockProvider.get()), new SmartInboxPermissionStore(provideContextProvider.get()), advertisementConfigBlockProvider.get(), new AdController());
    // Unscoped: each `get` wraps the shared inbox ad database in a new repository.
    this.inboxAdsRepositoryProvider = () -> new InboxAdsRepository(provideInboxAdRoomDatabaseProvider.get());
    // Unscoped: writes go to the shared mail and inbox ad databases through a freshly built
    // inserter.
    this.inboxAdDbInserterProvider = () -> new InboxAdDbInserter(provideMailDatabaseProvider.get(), provideInboxAdRoomDatabaseProvider.get(), inboxAdPreferencesProvider.get());
    // The renew use case is itself a factory that builds a new `TimeProvider` each time. Every
    // provider passed here is already assigned, as the factory captures them now.
    this.inboxAdsRetrieverProvider = InboxAdsRetriever_Factory.create(advertisementConfigBlockProvider, uimInboxAdLoaderProvider, () -> new FeatureManagerModuleAdapter(provideFeatureManagerProvider.get()), inboxAdDbInserterProvider, RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory.create(TimeProvider::new, inboxAdsRepositoryProvider, uimInboxAdLoaderProvider, providePreferencesProvider, provideBackgroundDispatcherProvider));
    // The tracker supplier calls `TrackingModule.getTrackingComponent()` on each resolution, so
    // the tracking component must exist by the time a delete tracker is built.
    this.inboxAdDeleterProvider = InboxAdDeleter_Factory.create(() -> new MailProviderClient(provideMailDatabaseProvider.get()), uimInboxAdLoaderProvider, InboxAdDeleteTracker_Factory.create(inboxAdsRepositoryProvider, () -> TrackingModule.getTrackingComponent().getTracker()), provideInboxAdRoomDatabaseProvider);
    // Scoped; shares `Preferences` and the mail communicator provider with the other adapters.
    this.smadi2AdapterProvider = DoubleCheck.provider(() -> new Smadi2Adapter(providePreferencesProvider.get(), mailCommunicatorProvider.get()));
    // Scoped, so text bodies are downloaded on one dedicated single-thread executor, distinct from
    // the command enqueuer's.
    this.textBodyDownloaderProvider = DoubleCheck.provider(() -> new TextBodyDownloader(provideContextProvider.get(), provideMailDatabaseProvider.get(), Executors.newSingleThreadExecutor()));
    // The inner lambdas and method references make a new `RestUiController`, `CommandsProvider`,
    // exception handler and `SearchRequestExecutor` whenever the factory asks. `DoubleCheck` keeps
    // one adapter.
    this.mailSyncModuleAdapterImplProvider = DoubleCheck.provider(MailSyncModuleAdapterImpl_Factory.create(mailCommunicatorProvider, providePreferencesProvider, provideMailDatabaseProvider, () -> new RestUiController(provideMailDatabaseProvider.get()), CommandsProvider::new, provideContextProvider, inboxAdDbInserterProvider, provideFeatureManagerProvider, () -> new MailSyncExceptionHandler(crashManagerProvider.get()), textBodyDownloaderProvider, SearchRequestExecutor::new, uimInboxAdLoaderProvider, inboxAdsRetrieverProvider));
    // The draft and outbox modules' own parts come from the modules MailApplication initialises.
    this.outboxToDraftRepresentationConverterProvider = () -> new OutboxToDraftRepresentationConverter(new TimeProvider());
    // The outbox repo supplier creates a new `OutboxSyncDaggerModule` each time it is called; the
    // factory captures the converter provider assigned just above.
    this.mailDraftSyncModuleAdapterProvider = DoubleCheck.provider(MailDraftSyncModuleAdapter_Factory.create(provideContextProvider, providePreferencesProvider, crashManagerProvider, mailCommunicatorProvider, () -> new OutboxSyncDaggerModule().provideOutboxRepo(), outboxToDraftRepresentationConverterProvider));
    // Reads `mailOutboxSyncModuleAdapterProvider`, assigned four lines below, only when first
    // invoked. Passing that field directly to a factory here would capture its current null value.
    this.mailComposeModulePluginProvider = DoubleCheck.provider(() -> new MailComposeModulePlugin(mailOutboxSyncModuleAdapterProvider.get()));
    // Scoped plugin; the `RxCommandExecutor` constructor reference lets the factory make executors
    // on demand.
    this.mailPgpModulePluginProvider = DoubleCheck.provider(MailPgpModulePlugin_Factory.create(RxCommandExecutor::new));
    // Scoped, sharing the single `CrashManager` with the rest of the graph.
    this.trackingCrashesAdapterImplProvider = DoubleCheck.provider(() -> new TrackingCrashesAdapterImpl(crashManagerProvider.get()));
    // Scoped; shares `Preferences`, the mail database and the communicator provider.
    this.trackAndTraceAdapterProvider = DoubleCheck.provider(() -> new TrackAndTraceAdapter(providePreferencesProvider.get(), provideMailDatabaseProvider.get(), mailCommunicatorProvider.get()));
    // The draft repo is behind `DoubleCheck.lazy`, so it is fetched once, on first use, not when
    // the outbox adapter is built.
    this.mailOutboxSyncModuleAdapterProvider = DoubleCheck.provider(() -> new MailOutboxSyncModuleAdapter(provideContextProvider.get(), providePreferencesProvider.get(), mailCommunicatorProvider.get(), DoubleCheck.lazy(() -> new DraftSyncDaggerModule().provideDraftRepo()), outboxToDraftRepresentationConverterProvider.get(), new FolderRepository(provideMailDatabaseProvider.get()), mailAppMonProxyProvider.get(), crashManagerProvider.get()));
    // Scoped: the map and all eight connector parts are built once, on first `get`.
    this.mapOfIntegerAndMailListConnectorProvider = DoubleCheck.provider(() -> {
      MailListExtensionModule mailListExtensionModule = new MailListExtensionModule();
      // One lazy per repo is shared by all four draft handlers, so they resolve the same
      // `DraftRepo` at most once.
      Lazy<DraftRepo> draftRepo = DoubleCheck.lazy(() -> new DraftSyncDaggerModule().provideDraftRepo());
      Lazy<OutboxRepo> outboxRepo = DoubleCheck.lazy(() -> new OutboxSyncDaggerModule().provideOutboxRepo());
      // Defers to the scoped outbox adapter, so the click executor ends up with the same instance
      // as `getMailOutboxSyncModuleAdapter`.
      Lazy<OutboxSyncModuleAdapter> outboxSyncModuleAdapter = DoubleCheck.lazy(() -> mailOutboxSyncModuleAdapterProvider.get());
      // Size hint 2 matches the two `put` calls.
      return MapBuilder.<Integer, MailListConnector>newMapBuilder(2)
          .put(1, mailListExtensionModule.provideDraftsFolderConnector(new DraftsGetter(draftRepo), new DraftsDeletionActionHandler(draftRepo), new DraftFolderObserver(draftRepo), new DraftListItemClickExecutor(draftRepo)))
          .put(4, mailListExtensionModule.provideOutboxFolderConnector(new OutboxGetter(outboxRepo), new OutboxDeletionActionHandler(outboxRepo), new OutboxFolderObserver(outboxRepo), new OutboxListItemClickExecutor(outboxRepo, outboxSyncModuleAdapter)))
          .build();
    });
    // The IMAP folders' sync persists through the mail sync module, which MailApplication initialises before it is asked for.
    this.baseFolderSyncProvider = DoubleCheck.provider(() -> BaseFolderSync.createBaseFolderSync(provideContextProvider.get(),
        new FolderRepository(provideMailDatabaseProvider.get()),
        mailRepositoryProvider.get(),
        inboxAdDeleterProvider.get(),
        new MailSyncExceptionHandler(crashManagerProvider.get()),
        new SearchRequestExecutor(),
        new MessageNotificationManager(provideContextProvider.get(), provideMailDatabaseProvider.get()),
        new CommandFactory(mailSyncModuleAdapterImplProvider.get()),
        new SyncChangeSetCalculator(provideMailDatabaseProvider.get()),
        TrackingModule.getTrackingComponent().getTracker(),
        provideFeatureManagerProvider.get(),
        textBodyDownloaderProvider.get(),
        MailSyncModule.INSTANCE.getMailSyncComponent().getRestMessageHeaderPersister(),
        new PushProblemTracker(),
        crashManagerProvider.get(),
        providePreferencesProvider.get(),
        mailSyncModuleAdapterImplProvider.get()));
    // Scoped single `PayMailManager`, reused by the Tracking2 adapter.
    this.payMailManagerProvider = DoubleCheck.provider(PayMailManager::new);
    // On first `get` it calls `getTracking2ConfigurationProvider`, so the adapter holds a
    // configuration provider built around a fresh `Tracking2ConfigBlock`.
    this.tracking2AdapterProvider = DoubleCheck.provider(() -> new Tracking2Adapter(provideContextProvider.get(), providePreferencesProvider.get(), getTracking2ConfigurationProvider(), payMailManagerProvider.get(), provideOkHttpClientProvider.get()));
    // One drawer state for the whole app: the drawer, the mail tab and its view model share it.
    this.navigationDrawerManagerProvider = DoubleCheck.provider(() -> new NavigationDrawerManager(providePreferencesProvider.get(), provideFeatureManagerProvider.get(), provideBackgroundDispatcherProvider.get()));
    // Scoped, but it reads the tracking component twice at first `get`, so `TrackingModule` must
    // be ready before the first `MainFragment` injection.
    this.mailModuleTrackerProvider = DoubleCheck.provider(() -> new MailModuleTracker(TrackingModule.getTrackingComponent().getTracker(), TrackingModule.getTrackingComponent().getReachTracker()));
    // Base folder sync, the draft repo and the module tracker are lazy and built only when the
    // adapter uses them. The inbox ad retriever and repository are built eagerly at first `get`.
    this.mailListModuleAdapterImplProvider = DoubleCheck.provider(() -> new MailListModuleAdapterImpl(providePreferencesProvider.get(), provideMailDatabaseProvider.get(), new FolderHelperWrapper(providePreferencesProvider.get(), provideFeatureManagerProvider.get()), DoubleCheck.lazy(baseFolderSyncProvider), DoubleCheck.lazy(() -> new DraftSyncDaggerModule().provideDraftRepo()), inboxAdsRetrieverProvider.get(), inboxAdsRepositoryProvider.get(), new SmartInboxPermissionStore(provideContextProvider.get()), DoubleCheck.lazy(() -> mailModuleTrackerProvider.get()), provideBackgroundDispatcherProvider.get()));
    // Unscoped factory: each `get` makes a new view model factory whose providers create new
    // `FolderHelperWrapper` and `MailSignatureUpdater` instances on demand.
    this.mainFragmentViewModelFactoryProvider = MainFragmentViewModelFactory_Factory.create(providePreferencesProvider, () -> new FolderHelperWrapper(providePreferencesProvider.get(), provideFeatureManagerProvider.get()), navigationDrawerManagerProvider, () -> new MailSignatureUpdater(providePreferencesProvider.get(), provideContextProvider.get(), new ComposeDaggerModule().provideIdentityRepo()), inboxAdsRetrieverProvider);
  }

  @Override
  public MailApplication getMailApplication() {
    // Unscoped, so this returns whatever the module yields on each call.
    return provideMailApplicationProvider.get();
  }

  @Override
  public Preferences getPreferences() {
    return providePreferencesProvider.get();
  }

  @Override
  public MailAppMonProxy getMailAppMonProxy() {
    // Returns a new proxy with a new `AppMon` on every call.
    return mailAppMonProxyProvider.get();
  }

  @Override
  public Tracking2DataStoreManager getTracking2DataStoreManager() {
    return tracking2DataStoreManagerProvider.get();
  }

  @Override
  public Smadi2DataStoreManager getSmadi2DataStoreManager() {
    return smadi2DataStoreManagerProvider.get();
  }

  @Override
  public AdvertisementModule getAdvertisementModule() {
    // Builds a new `AdvertisementModule` on every call; only its inputs, such as the advertisement
    // block and the inbox ad database, are shared.
    return AdvertisementModule_Factory.create(provideContextProvider, advertisementConfigBlockProvider, inboxAdsRepositoryProvider, provideBackgroundDispatcherProvider).get();
  }

  @Override
  public MailCommunicatorProvider getMailCommunicatorProvider() {
    return mailCommunicatorProvider.get();
  }

  @Override
  public TrackingModulePlugin getTrackingModulePlugin() {
    return trackingModulePluginProvider.get();
  }

  @Override
  public OkHttpClient getOkHttpClient() {
    return provideOkHttpClientProvider.get();
  }

  @Override
  public OkHttpClient getNonRedirectOkHttpClient() {
    return provideNonRedirectOkHttpClientProvider.get();
  }

  @Override
  public CoroutineDispatcher getBackgroundDispatcher() {
    return provideBackgroundDispatcherProvider.get();
  }

  @Override
  public AuthenticationModuleAdapterImpl getAuthenticationModuleAdapter() {
    return authenticationModuleAdapterImplProvider.get();
  }

  @Override
  public MobileContextListenerImpl getMobileContextListener() {
    return mobileContextListenerImplProvider.get();
  }

  @Override
  public LogoutEventManager getLogoutEventManager() {
    return logoutEventManagerProvider.get();
  }

  @Override
  public MailLoginAdapter getMailLoginAdapter() {
    return mailLoginAdapterProvider.get();
  }

  @Override
  public SecurityVerificationModuleAdapterImpl getSecurityVerificationModuleAdapter() {
    // The first call also builds the scoped feature manager and communicator provider, which pulls
    // in the mail database.
    return securityVerificationModuleAdapterImplProvider.get();
  }

  @Override
  public CrashManager getCrashManager() {
    return crashManagerProvider.get();
  }

  @Override
  public MailDatabase getMailDatabase() {
    return provideMailDatabaseProvider.get();
  }

  @Override
  public Set<ConfigBlock<ConfigDocument>> getConfigBlocks() {
    // Each call returns a newly built set; the shared entries are the advertisement and features
    // blocks.
    return setOfConfigBlockOfConfigDocumentProvider.get();
  }

  @Override
  public CocosCommandProvider getCocosCommandProvider() {
    // Each call gets a new `CocosCommandProvider` with freshly built config block sets.
    return cocosCommandProvider.get();
  }

  @Override
  public FeatureManager getFeatureManager() {
    return provideFeatureManagerProvider.get();
  }

  @Override
  public InAppRatingManager getInAppRatingManager() {
    return inAppRatingManagerProvider.get();
  }

  @Override
  public Tracking2ConfigurationProvider getTracking2ConfigurationProvider() {
    // Not cached: every call wraps a new `Tracking2ConfigBlock`.
    return new Tracking2ConfigurationProvider(tracking2ConfigBlockProvider.get());
  }

  @Override
  public InboxAdsRetriever getInboxAdsRetriever() {
    // Returns a new retriever on every call.
    return inboxAdsRetrieverProvider.get();
  }

  @Override
  public InboxAdDbInserter getInboxAdDbInserter() {
    return inboxAdDbInserterProvider.get();
  }

  @Override
  public InboxAdDeleter getInboxAdDeleter() {
    return inboxAdDeleterProvider.get();
  }

  @Override
  public MailRepository getMailRepository() {
    return mailRepositoryProvider.get();
  }

  @Override
  public InboxAdRoomDatabase getInboxAdRoomDatabase() {
    return provideInboxAdRoomDatabaseProvider.get();
  }

  @Override
  public GradleModuleInitializer getGradleModuleInitializer() {
    // Arguments are evaluated left to right, so creating the initializer builds the scoped plugins
    // and adapters in this order, including the mail list adapter and its inbox ad chain. Only the
    // mobile context listener and logout event manager are passed lazily, so those two are
    // resolved only when the initializer first uses them. Each call creates a new initializer.
    return new GradleModuleInitializer(provideContextProvider.get(), getTrackingModulePlugin(), getOkHttpClient(), getNonRedirectOkHttpClient(),
        getMailComposeModulePlugin(), getMailPgpModulePlugin(), getMailDraftSyncModuleAdapter(), getMailOutboxSyncModuleAdapter(),
        getMailSyncModuleAdapter(), getTrackAndTraceAdapter(), getMailLoginAdapter(), new TrustedDialogAdapter(), getPreferences(),
        getMailListModuleAdapter(), new CoCosConfigModuleAdapterImpl(), new FeatureManagerModuleAdapter(provideFeatureManagerProvider.get()),
        getSecurityVerificationModuleAdapter(), getBackgroundDispatcher(), new NetIdModuleAdapterImpl(), getTrackingCrashesAdapter(),
        getAuthenticationModuleAdapter(), DoubleCheck.lazy(() -> mobileContextListenerImplProvider.get()), DoubleCheck.lazy(logoutEventManagerProvider),
        getTracking2Adapter(), getSmadi2Adapter());
  }

  @Override
  public Tracking2Adapter getTracking2Adapter() {
    return tracking2AdapterProvider.get();
  }

  @Override
  public Smadi2Adapter getSmadi2Adapter() {
    return smadi2AdapterProvider.get();
  }

  @Override
  public MailSyncModuleAdapterImpl getMailSyncModuleAdapter() {
    return mailSyncModuleAdapterImplProvider.get();
  }

  @Override
  public MailDraftSyncModuleAdapter getMailDraftSyncModuleAdapter() {
    return mailDraftSyncModuleAdapterProvider.get();
  }

  @Override
  public MailOutboxSyncModuleAdapter getMailOutboxSyncModuleAdapter() {
    return mailOutboxSyncModuleAdapterProvider.get();
  }

  @Override
  public Map<Integer, MailListConnector> getMailListConnectors() {
    // The same two-entry map is returned on every call.
    return mapOfIntegerAndMailListConnectorProvider.get();
  }

  @Override
  public FolderSync getBaseFolderSync() {
    // The first call needs the tracking and mail sync components to be ready.
    return baseFolderSyncProvider.get();
  }

  @Override
  public PayMailManager getPayMailManager() {
    return payMailManagerProvider.get();
  }

  @Override
  public NavigationDrawerManager getNavigationDrawerManager() {
    return navigationDrawerManagerProvider.get();
  }

  @Override
  public MailListModuleAdapterImpl getMailListModuleAdapter() {
    return mailListModuleAdapterImplProvider.get();
  }

  @Override
  public MailComposeModulePlugin getMailComposeModulePlugin() {
    return mailComposeModulePluginProvider.get();
  }

  @Override
  public MailPgpModulePlugin getMailPgpModulePlugin() {
    return mailPgpModulePluginProvider.get();
  }

  @Override
  public TrackingCrashesAdapterImpl getTrackingCrashesAdapter() {
    return trackingCrashesAdapterImplProvider.get();
  }

  @Override
  public TrackAndTraceAdapter getTrackAndTraceAdapter() {
    return trackAndTraceAdapterProvider.get();
  }

  @Override
  public void inject(PublicKeySearchDialogFragment publicKeySearchDialogFragment) {
    // A new members injector is built for each call. The PGP communicator provider comes from a
    // new `PgpDaggerModule` whenever the injector resolves it.
    PublicKeySearchDialogFragment_MembersInjector.create(providePreferencesProvider, () -> new PgpDaggerModule().providePgpCommunicatorProvider()).injectMembers(publicKeySearchDialogFragment);
  }

  /**
   * The panel has no injected members; its preferences come through its factory.
   */
  @Override
  public void inject(Swipe2UpsellModule swipe2UpsellModule) {
  }

  /**
   * The panel has no injected members; its preferences come through its constructor.
   */
  @Override
  public void inject(BadgesModule badgesModule) {
  }

  @Override
  public void inject(MainFragment mainFragment) {
    // Field injection into an existing fragment; the helper's return value is not needed here.
    injectMainFragment(mainFragment);
  }

  /**
   * Drawer manager, tracker, preferences, feature manager and mail list adapter are shared
   * singletons. `FolderRepository`, `MailIntentResolver` and the view model factory are new for
   * each injected fragment.
   */
  private MainFragment injectMainFragment(MainFragment instance) {
    instance.folderRepository = new FolderRepository(provideMailDatabaseProvider.get());
    instance.tracker = mailModuleTrackerProvider.get();
    instance.navigationDrawerManager = navigationDrawerManagerProvider.get();
    instance.preferences = providePreferencesProvider.get();
    instance.featureManager = provideFeatureManagerProvider.get();
    instance.mailIntentResolver = new MailIntentResolver();
    instance.mainFragmentViewModelFactory = mainFragmentViewModelFactoryProvider.get();
    // Building this adapter on first injection also builds the inbox ad retriever and repository,
    // though base folder sync stays lazy.
    instance.mailListModuleAdapterImpl = mailListModuleAdapterImplProvider.get();
    return instance;
  }

  /**
   * Collects the modules the component needs. `build` validates them and fills in defaults before
   * calling the private constructor.
   */
  public static final class Builder {
    /**
     * Required: `build` fails if it is still null.
     */
    private ApplicationModule applicationModule;

    /**
     * Never set by any method of this builder, so `build` always supplies a new `AppMonModule`.
     */
    private AppMonModule appMonModule;

    private Builder() {
    }

    /**
     * `Preconditions.checkNotNull` throws `NullPointerException` on a null module, so a bad
     * argument fails here rather than in `build`.
     */
    public Builder applicationModule(ApplicationModule applicationModuleParam) {
      this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
      return this;
    }

    /**
     * `checkBuilderRequirement` throws `IllegalStateException` when no `ApplicationModule` was
     * set.
     */
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      // Because `appMonModule` is never assigned before `build`, this branch runs on every `build`
      // call, even when `build` is called twice on one builder.
      if (appMonModule == null) {
        this.appMonModule = new AppMonModule();
      }
      // The FAQ module is always a new default instance; each `build` call produces an independent
      // component with its own singletons.
      return new DaggerApplicationComponent(applicationModule, appMonModule, new FAQCocosModule());
    }
  }
}
