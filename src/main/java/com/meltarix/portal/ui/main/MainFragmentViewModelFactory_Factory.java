/*
 * Builds MainFragmentViewModelFactory objects from five dependency providers. The constructor or
 * create stores the providers; each get call then asks every provider for a value and passes the
 * five values, in constructor order, to newInstance, which calls the MainFragmentViewModelFactory
 * constructor. Because newInstance uses new, every get returns a distinct factory, though the
 * dependencies inside it may be shared if their providers hand back the same object.
 */
package com.meltarix.portal.ui.main;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever;
import com.meltarix.portal.helper.FolderHelperWrapper;
import com.meltarix.portal.helper.MailSignatureUpdater;
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainFragmentViewModelFactory_Factory implements Factory<MainFragmentViewModelFactory> {
  /**
   * Providers are held rather than values, so the dependencies are resolved at each get call and
   * not when this factory is built.
   */
  private final Provider<Preferences> preferencesProvider;

  private final Provider<FolderHelperWrapper> folderHelperWrapperProvider;

  private final Provider<NavigationDrawerManager> navigationDrawerManagerProvider;

  private final Provider<MailSignatureUpdater> mailSignatureUpdaterProvider;

  private final Provider<InboxAdsRetriever> inboxAdsRetrieverProvider;

  public MainFragmentViewModelFactory_Factory(Provider<Preferences> preferencesProvider,
      Provider<FolderHelperWrapper> folderHelperWrapperProvider,
      Provider<NavigationDrawerManager> navigationDrawerManagerProvider,
      Provider<MailSignatureUpdater> mailSignatureUpdaterProvider,
      Provider<InboxAdsRetriever> inboxAdsRetrieverProvider) {
    this.preferencesProvider = preferencesProvider;
    this.folderHelperWrapperProvider = folderHelperWrapperProvider;
    this.navigationDrawerManagerProvider = navigationDrawerManagerProvider;
    this.mailSignatureUpdaterProvider = mailSignatureUpdaterProvider;
    this.inboxAdsRetrieverProvider = inboxAdsRetrieverProvider;
  }

  @Override
  public MainFragmentViewModelFactory get() {
    // The five provider lookups run in this order on every call; since all five parameter types
    // differ, a misordered argument would fail to compile.
    return newInstance(preferencesProvider.get(), folderHelperWrapperProvider.get(), navigationDrawerManagerProvider.get(), mailSignatureUpdaterProvider.get(), inboxAdsRetrieverProvider.get());
  }

  /**
   * Static equivalent of the constructor, so a caller can obtain this factory from the five
   * providers without using new.
   */
  public static MainFragmentViewModelFactory_Factory create(
      Provider<Preferences> preferencesProvider,
      Provider<FolderHelperWrapper> folderHelperWrapperProvider,
      Provider<NavigationDrawerManager> navigationDrawerManagerProvider,
      Provider<MailSignatureUpdater> mailSignatureUpdaterProvider,
      Provider<InboxAdsRetriever> inboxAdsRetrieverProvider) {
    return new MainFragmentViewModelFactory_Factory(preferencesProvider, folderHelperWrapperProvider, navigationDrawerManagerProvider, mailSignatureUpdaterProvider, inboxAdsRetrieverProvider);
  }

  /**
   * Builds the factory directly from ready values, bypassing the providers; get delegates here.
   */
  public static MainFragmentViewModelFactory newInstance(Preferences preferences,
      FolderHelperWrapper folderHelperWrapper, NavigationDrawerManager navigationDrawerManager,
      MailSignatureUpdater mailSignatureUpdater, InboxAdsRetriever inboxAdsRetriever) {
    return new MainFragmentViewModelFactory(preferences, folderHelperWrapper, navigationDrawerManager, mailSignatureUpdater, inboxAdsRetriever);
  }
}
