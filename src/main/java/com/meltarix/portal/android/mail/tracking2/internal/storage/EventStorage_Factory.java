/*
 * Dagger factory for EventStorage. It keeps one provider per dependency. On each get() it resolves
 * the DAO, dispatcher, module adapter and time provider at once, while wrapping the scheduler
 * provider in DoubleCheck.lazy. That wrapper calls the provider on its first get() and returns the
 * same scheduler afterwards, so each EventStorage works with one scheduler for its whole life.
 */
package com.meltarix.portal.android.mail.tracking2.internal.storage;

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The scheduler is handed on as a Lazy: it needs this storage itself, so it is read only when an
 * event is stored or flushed.
 */
public final class EventStorage_Factory implements Factory<EventStorage> {
  private final Provider<TrackingDao> trackingDaoProvider;

  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  private final Provider<Tracking2ModuleAdapter> moduleAdapterProvider;

  private final Provider<TimeProvider> timeProvider;

  private final Provider<Scheduler> schedulerProvider;

  public EventStorage_Factory(Provider<TrackingDao> trackingDaoProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<Tracking2ModuleAdapter> moduleAdapterProvider, Provider<TimeProvider> timeProvider,
      Provider<Scheduler> schedulerProvider) {
    this.trackingDaoProvider = trackingDaoProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
    this.moduleAdapterProvider = moduleAdapterProvider;
    this.timeProvider = timeProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public EventStorage get() {
    // Each call creates a fresh Lazy. The memoising therefore belongs to each EventStorage, and
    // two storages built here each resolve the scheduler on their own.
    return new EventStorage(trackingDaoProvider.get(), backgroundDispatcherProvider.get(), moduleAdapterProvider.get(), timeProvider.get(), DoubleCheck.lazy(schedulerProvider));
  }

  public static EventStorage_Factory create(Provider<TrackingDao> trackingDaoProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider,
      Provider<Tracking2ModuleAdapter> moduleAdapterProvider, Provider<TimeProvider> timeProvider,
      Provider<Scheduler> schedulerProvider) {
    // create() stores the five providers without calling any of them.
    return new EventStorage_Factory(trackingDaoProvider, backgroundDispatcherProvider, moduleAdapterProvider, timeProvider, schedulerProvider);
  }
}
