/*
 * Builds AdvertisementModule instances for the dagger.internal Factory contract, holding one
 * Provider per constructor argument. Each get() call asks all four providers for a value and
 * passes them to newInstance, so whether the context, config block, repository and dispatcher are
 * shared or new depends on how those providers are bound. Both create and newInstance are static
 * entry points: the first wraps providers for later lookups, and the second builds a module
 * directly from ready values.
 */
package com.meltarix.portal.debug;

import android.content.Context;

import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.repository.InboxAdsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class AdvertisementModule_Factory implements Factory<AdvertisementModule> {
  private final Provider<Context> contextProvider;

  private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  private final Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  public AdvertisementModule_Factory(Provider<Context> contextProvider,
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.advertisementConfigBlockProvider = advertisementConfigBlockProvider;
    this.inboxAdsRepositoryProvider = inboxAdsRepositoryProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public AdvertisementModule get() {
    // Provider values are fetched in constructor order, context first and dispatcher last, every
    // time get() runs, and no module instance is cached here.
    return newInstance(contextProvider.get(), advertisementConfigBlockProvider.get(), inboxAdsRepositoryProvider.get(), backgroundDispatcherProvider.get());
  }

  public static AdvertisementModule_Factory create(
      Provider<Context> contextProvider,
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new AdvertisementModule_Factory(contextProvider, advertisementConfigBlockProvider, inboxAdsRepositoryProvider, backgroundDispatcherProvider);
  }

  public static AdvertisementModule newInstance(Context context,
      AdvertisementConfigBlock advertisementConfigBlock, InboxAdsRepository inboxAdsRepository,
      CoroutineDispatcher backgroundDispatcher) {
    return new AdvertisementModule(context, advertisementConfigBlock, inboxAdsRepository, backgroundDispatcher);
  }
}
