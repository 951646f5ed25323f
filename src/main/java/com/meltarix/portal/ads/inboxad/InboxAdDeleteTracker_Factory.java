/*
 * Dagger Factory that builds InboxAdDeleteTracker objects from an InboxAdsRepository and a Tracker
 * supplied by Providers. get() asks both providers for a value on every call and always returns a
 * new tracker. create wraps the providers in a factory, and newInstance calls the constructor
 * directly with ready values.
 */
package com.meltarix.portal.ads.inboxad;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.repository.InboxAdsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxAdDeleteTracker_Factory implements Factory<InboxAdDeleteTracker> {
  /**
   * Providers are stored instead of values, so nothing is resolved until get() runs.
   */
  private final Provider<InboxAdsRepository> inboxAdsRepositoryProvider;

  private final Provider<Tracker> trackerProvider;

  public InboxAdDeleteTracker_Factory(Provider<InboxAdsRepository> inboxAdsRepositoryProvider,
      Provider<Tracker> trackerProvider) {
    this.inboxAdsRepositoryProvider = inboxAdsRepositoryProvider;
    this.trackerProvider = trackerProvider;
  }

  @Override
  public InboxAdDeleteTracker get() {
    // Arguments are passed in the constructor's order: repository first, then tracker.
    return newInstance(inboxAdsRepositoryProvider.get(), trackerProvider.get());
  }

  public static InboxAdDeleteTracker_Factory create(
      Provider<InboxAdsRepository> inboxAdsRepositoryProvider, Provider<Tracker> trackerProvider) {
    return new InboxAdDeleteTracker_Factory(inboxAdsRepositoryProvider, trackerProvider);
  }

  public static InboxAdDeleteTracker newInstance(InboxAdsRepository inboxAdsRepository,
      Tracker tracker) {
    return new InboxAdDeleteTracker(inboxAdsRepository, tracker);
  }
}
