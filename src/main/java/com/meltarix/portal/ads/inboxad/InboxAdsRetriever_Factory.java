/*
 * Dagger Factory for InboxAdsRetriever, which depends on the advertisement config block, the
 * inbox-ad loader, a feature-manager adapter, a database inserter and the use case that renews a
 * folder's ads when one has expired. Each get() resolves all five providers and passes the values
 * to newInstance, which always builds a new retriever. create stores the providers without
 * resolving them. The use-case provider is typically backed by
 * RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory, so asking for a retriever also builds that
 * use case and its own dependencies.
 */
package com.meltarix.portal.ads.inboxad;

import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter;
import com.meltarix.portal.manager.AdvertisementConfigBlock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxAdsRetriever_Factory implements Factory<InboxAdsRetriever> {
  private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  /**
   * The same loader type is also injected into InboxAdDeleter and into the renew use case; whether
   * they share one instance depends on the binding.
   */
  private final Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  private final Provider<FeatureManagerModuleAdapter> featureManagerModuleAdapterProvider;

  private final Provider<InboxAdDbInserter> inboxAdDbInserterProvider;

  /**
   * Resolving this provider builds the renew use case, including its time source, repository,
   * loader, preferences and dispatcher.
   */
  private final Provider<RenewAdsIfAtLeastOneExpiredForFolderUseCase> renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider;

  public InboxAdsRetriever_Factory(Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<FeatureManagerModuleAdapter> featureManagerModuleAdapterProvider,
      Provider<InboxAdDbInserter> inboxAdDbInserterProvider,
      Provider<RenewAdsIfAtLeastOneExpiredForFolderUseCase> renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider) {
    this.advertisementConfigBlockProvider = advertisementConfigBlockProvider;
    this.uimInboxAdLoaderProvider = uimInboxAdLoaderProvider;
    this.featureManagerModuleAdapterProvider = featureManagerModuleAdapterProvider;
    this.inboxAdDbInserterProvider = inboxAdDbInserterProvider;
    this.renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider = renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider;
  }

  @Override
  public InboxAdsRetriever get() {
    // The five values are passed in the exact parameter order of the InboxAdsRetriever
    // constructor. Reordering the fields has no effect, but reordering the arguments would not
    // compile wherever the types differ.
    return newInstance(advertisementConfigBlockProvider.get(), uimInboxAdLoaderProvider.get(), featureManagerModuleAdapterProvider.get(), inboxAdDbInserterProvider.get(), renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider.get());
  }

  /**
   * Only stores the five providers; no dependency is created until get() is called.
   */
  public static InboxAdsRetriever_Factory create(
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<FeatureManagerModuleAdapter> featureManagerModuleAdapterProvider,
      Provider<InboxAdDbInserter> inboxAdDbInserterProvider,
      Provider<RenewAdsIfAtLeastOneExpiredForFolderUseCase> renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider) {
    return new InboxAdsRetriever_Factory(advertisementConfigBlockProvider, uimInboxAdLoaderProvider, featureManagerModuleAdapterProvider, inboxAdDbInserterProvider, renewAdsIfAtLeastOneExpiredForFolderUseCaseProvider);
  }

  /**
   * Lets callers build a retriever from values they already hold, without going through Providers.
   */
  public static InboxAdsRetriever newInstance(
      AdvertisementConfigBlock advertisementConfigBlock, UimInboxAdLoader uimInboxAdLoader,
      FeatureManagerModuleAdapter featureManagerModuleAdapter, InboxAdDbInserter inboxAdDbInserter,
      RenewAdsIfAtLeastOneExpiredForFolderUseCase renewAdsIfAtLeastOneExpiredForFolderUseCase) {
    return new InboxAdsRetriever(advertisementConfigBlock, uimInboxAdLoader, featureManagerModuleAdapter, inboxAdDbInserter, renewAdsIfAtLeastOneExpiredForFolderUseCase);
  }
}
