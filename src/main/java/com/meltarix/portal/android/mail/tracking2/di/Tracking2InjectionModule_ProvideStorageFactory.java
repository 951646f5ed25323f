/*
 * Dagger Factory for the Storage. get() resolves the DAO, the clock and the Scheduler, then lets
 * the module wrap them in an EventStorage, to which the module adds the adapter and the IO
 * dispatcher itself. The result is typed as the Storage interface, which Collector stores events
 * into and reads eventsPerAccount from.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideStorageFactory implements Factory<Storage> {
  private final Tracking2InjectionModule module;

  /**
   * Each DAO comes from TrackingDatabase.trackingDao() over the tracking2.db file.
   */
  private final Provider<TrackingDao> trackingDaoProvider;

  private final Provider<TimeProvider> timeProviderProvider;

  /**
   * The Scheduler is resolved before the EventStorage exists, and the module only hands it over
   * through a lambda.
   */
  private final Provider<Scheduler> schedulerProvider;

  public Tracking2InjectionModule_ProvideStorageFactory(Tracking2InjectionModule module, Provider<TrackingDao> trackingDaoProvider, Provider<TimeProvider> timeProviderProvider, Provider<Scheduler> schedulerProvider) {
    this.module = module;
    this.trackingDaoProvider = trackingDaoProvider;
    this.timeProviderProvider = timeProviderProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Storage get() {
    // Resolution follows the argument order: the DAO, then the clock, then the Scheduler with its
    // own Sender and clock.
    return provideStorage(module, trackingDaoProvider.get(), timeProviderProvider.get(), schedulerProvider.get());
  }

  public static Tracking2InjectionModule_ProvideStorageFactory create(Tracking2InjectionModule module, Provider<TrackingDao> trackingDaoProvider, Provider<TimeProvider> timeProviderProvider, Provider<Scheduler> schedulerProvider) {
    return new Tracking2InjectionModule_ProvideStorageFactory(module, trackingDaoProvider, timeProviderProvider, schedulerProvider);
  }

  public static Storage provideStorage(Tracking2InjectionModule instance, TrackingDao trackingDao, TimeProvider timeProvider, Scheduler scheduler) {
    return Preconditions.checkNotNull(instance.provideStorage(trackingDao, timeProvider, scheduler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
