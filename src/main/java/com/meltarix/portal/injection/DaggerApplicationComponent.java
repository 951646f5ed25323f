package com.meltarix.portal.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.database.MailDatabaseModuleAdapter;
import com.meltarix.portal.android.mail.account.AccountModule;
import com.meltarix.portal.android.mail.account.manager.AccountManager;
import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl;
import com.meltarix.portal.core.SecurityVerificationModuleAdapterImpl_Factory;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.modules.AppMonModule;
import com.meltarix.portal.injection.modules.ApplicationModule;
import com.meltarix.portal.gradlemoduleadapter.AuthenticationModuleAdapterImpl;
import com.meltarix.portal.manager.AppMonConfigBlock;
import com.meltarix.portal.manager.ClientConfirmationPromptConfigBlock;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.network.MobileContextListenerImpl;
import com.meltarix.portal.tracking.TrackingModulePlugin;
import com.meltarix.portal.trackingcrashes.CrashManager;
import com.meltarix.portal.ui.login.MailLoginAdapter;
import com.meltarix.portal.ui.login.reenter.LogoutEventManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import okhttp3.OkHttpClient;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<MailApplication> provideMailApplicationProvider;

  private Provider<Context> provideContextProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Preferences> providePreferencesProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<AppMonConfigBlock> appMonConfigBlockProvider;

  private Provider<FeatureManager> provideFeatureManagerProvider;

  private Provider<AppMon> provideAppMonProvider;

  private Provider<MailAppMonProxy> mailAppMonProxyProvider;

  private Provider<TrackingModulePlugin> trackingModulePluginProvider;

  private Provider<OkHttpClient> provideNonRedirectOkHttpClientProvider;

  private Provider<CoroutineDispatcher> provideBackgroundDispatcherProvider;

  private Provider<AuthenticationModuleAdapterImpl> authenticationModuleAdapterImplProvider;

  private Provider<MobileContextListenerImpl> mobileContextListenerImplProvider;

  private Provider<LogoutEventManager> logoutEventManagerProvider;

  private Provider<MailLoginAdapter> mailLoginAdapterProvider;

  private Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<ClientConfirmationPromptConfigBlock> clientConfirmationPromptConfigBlockProvider;

  private Provider<CrashManager> crashManagerProvider;

  private Provider<SecurityVerificationModuleAdapterImpl> securityVerificationModuleAdapterImplProvider;

  private Provider<MailDatabaseModuleAdapter> mailDatabaseModuleAdapterProvider;

  private Provider<MailDatabase> provideMailDatabaseProvider;

  private DaggerApplicationComponent(ApplicationModule applicationModuleParam,
      AppMonModule appMonModuleParam) {

    initialize(applicationModuleParam, appMonModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final AppMonModule appMonModuleParam) {
    this.provideMailApplicationProvider = applicationModuleParam::provideMailApplication;
    this.provideContextProvider = applicationModuleParam::provideContext;
    this.provideOkHttpClientProvider = DoubleCheck.provider(applicationModuleParam::provideOkHttpClient);
    this.providePreferencesProvider = DoubleCheck.provider(() -> applicationModuleParam.providePreferences(provideContextProvider.get()));
    this.provideSharedPreferencesProvider = () -> applicationModuleParam.provideSharedPreferences(provideContextProvider.get());
    this.appMonConfigBlockProvider = () -> new AppMonConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider));
    this.provideFeatureManagerProvider = DoubleCheck.provider(() -> applicationModuleParam.provideFeatureManager(appMonConfigBlockProvider.get()));
    // Not scoped in the module, so each proxy gets its own AppMon instance.
    this.provideAppMonProvider = () -> appMonModuleParam.provideAppMon(provideContextProvider.get(), provideOkHttpClientProvider.get());
    this.mailAppMonProxyProvider = () -> new MailAppMonProxy(provideAppMonProvider.get(), provideFeatureManagerProvider.get());
    this.trackingModulePluginProvider = DoubleCheck.provider(TrackingModulePlugin::new);
    this.provideNonRedirectOkHttpClientProvider = DoubleCheck.provider(() -> applicationModuleParam.provideNonRedirectOkHttpClient(provideOkHttpClientProvider.get()));
    this.provideBackgroundDispatcherProvider = applicationModuleParam::provideBackgroundDispatcher;
    this.authenticationModuleAdapterImplProvider = DoubleCheck.provider(() -> new AuthenticationModuleAdapterImpl(provideContextProvider.get()));
    this.mobileContextListenerImplProvider = DoubleCheck.provider(MobileContextListenerImpl::new);
    this.logoutEventManagerProvider = DoubleCheck.provider(() -> new LogoutEventManager(provideContextProvider.get(), providePreferencesProvider.get()));
    this.mailLoginAdapterProvider = DoubleCheck.provider(() -> new MailLoginAdapter(providePreferencesProvider.get()));
    this.mailCommunicatorProvider = DoubleCheck.provider(() -> new MailCommunicatorProvider(provideContextProvider.get(), provideOkHttpClientProvider.get(), providePreferencesProvider.get()));
    // The account module builds the account manager when it is initialised at start.
    this.accountManagerProvider = AccountModule::getAccountManager;
    this.clientConfirmationPromptConfigBlockProvider = () -> new ClientConfirmationPromptConfigBlock(DoubleCheck.lazy(provideSharedPreferencesProvider));
    this.crashManagerProvider = DoubleCheck.provider(CrashManager::new);
    this.securityVerificationModuleAdapterImplProvider = DoubleCheck.provider(SecurityVerificationModuleAdapterImpl_Factory.create(provideContextProvider, mailCommunicatorProvider, accountManagerProvider, provideOkHttpClientProvider, provideFeatureManagerProvider, clientConfirmationPromptConfigBlockProvider, crashManagerProvider));
    this.mailDatabaseModuleAdapterProvider = () -> new MailDatabaseModuleAdapter(provideContextProvider.get());
    this.provideMailDatabaseProvider = DoubleCheck.provider(() -> applicationModuleParam.provideMailDatabase(provideContextProvider.get(), mailDatabaseModuleAdapterProvider.get()));
  }

  @Override
  public MailApplication getMailApplication() {
    return provideMailApplicationProvider.get();
  }

  @Override
  public Preferences getPreferences() {
    return providePreferencesProvider.get();
  }

  @Override
  public MailAppMonProxy getMailAppMonProxy() {
    return mailAppMonProxyProvider.get();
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

  public static final class Builder {
    private ApplicationModule applicationModule;

    private AppMonModule appMonModule;

    private Builder() {
    }

    public Builder applicationModule(ApplicationModule applicationModuleParam) {
      this.applicationModule = Preconditions.checkNotNull(applicationModuleParam);
      return this;
    }

    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      if (appMonModule == null) {
        this.appMonModule = new AppMonModule();
      }
      return new DaggerApplicationComponent(applicationModule, appMonModule);
    }
  }
}
