package com.meltarix.portal.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.lib.appmon.AppMon;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.modules.AppMonModule;
import com.meltarix.portal.injection.modules.ApplicationModule;
import com.meltarix.portal.manager.AppMonConfigBlock;
import com.meltarix.portal.tracking.TrackingModulePlugin;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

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
