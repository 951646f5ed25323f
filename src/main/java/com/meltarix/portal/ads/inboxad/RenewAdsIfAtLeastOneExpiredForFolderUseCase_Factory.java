/*
 * Dagger Factory for RenewAdsIfAtLeastOneExpiredForFolderUseCase, which needs a time source, the
 * inbox-ads repository, the inbox-ad loader, user preferences and a coroutine dispatcher for
 * background work. get() resolves all five providers on each call and hands the values to
 * newInstance, which always builds a new use case. create stores the providers without resolving
 * them. The factory does nothing with the values beyond passing them to the constructor.
 */
package com.meltarix.portal.ads.inboxad;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.repository.InboxAdsRepository;
import com.meltarix.portal.util.TimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory implements Factory<RenewAdsIfAtLeastOneExpiredForFolderUseCase> {
  /**
   * The time source is injected, so the use case receives whatever TimeProvider the component
   * binds.
   */
  private final Provider<TimeProvider> timeProvider;

  private final Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private final Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  private final Provider<Preferences> preferencesProvider;

  /**
   * Supplies the CoroutineDispatcher that the use case receives as its background dispatcher;
   * which dispatcher that is depends on the binding.
   */
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  public RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory(
      Provider<TimeProvider> timeProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<Preferences> preferencesProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.timeProvider = timeProvider;
    this.inboxAdsRepositoryProvider = inboxAdsRepositoryProvider;
    this.uimInboxAdLoaderProvider = uimInboxAdLoaderProvider;
    this.preferencesProvider = preferencesProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public RenewAdsIfAtLeastOneExpiredForFolderUseCase get() {
    // The five providers are queried on every call, so two use cases built in a row may or may not
    // share dependencies, depending on how each provider is scoped.
    return newInstance(timeProvider.get(), inboxAdsRepositoryProvider.get(), uimInboxAdLoaderProvider.get(), preferencesProvider.get(), backgroundDispatcherProvider.get());
  }

  public static RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory create(
      Provider<TimeProvider> timeProvider,
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<Preferences> preferencesProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new RenewAdsIfAtLeastOneExpiredForFolderUseCase_Factory(timeProvider, inboxAdsRepositoryProvider, uimInboxAdLoaderProvider, preferencesProvider, backgroundDispatcherProvider);
  }

  /**
   * Constructs the use case directly from the five values, in the same order get() passes them.
   */
  public static RenewAdsIfAtLeastOneExpiredForFolderUseCase newInstance(TimeProvider timeProvider,
      InboxAdsRepository inboxAdsRepository, UimInboxAdLoader uimInboxAdLoader,
      Preferences preferences, CoroutineDispatcher backgroundDispatcher) {
    return new RenewAdsIfAtLeastOneExpiredForFolderUseCase(timeProvider, inboxAdsRepository, uimInboxAdLoader, preferences, backgroundDispatcher);
  }
}
