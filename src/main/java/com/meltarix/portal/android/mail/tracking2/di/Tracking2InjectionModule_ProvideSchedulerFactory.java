/*
 * Dagger Factory for the Scheduler. get() resolves a Sender, an EventStorage and a TimeProvider,
 * in that order, and hands all three to the module. The module builds the Scheduler from the
 * sender and the clock alone.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler;
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender;
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideSchedulerFactory implements Factory<Scheduler> {
  private final Tracking2InjectionModule module;

  private final Provider<Sender> senderProvider;

  private final Provider<EventStorage> eventStorageProvider;

  /**
   * The clock the Scheduler reads when it checks isSendDue and when it stamps a send or a flush.
   */
  private final Provider<TimeProvider> timeProviderProvider;

  public Tracking2InjectionModule_ProvideSchedulerFactory(Tracking2InjectionModule module, Provider<Sender> senderProvider, Provider<EventStorage> eventStorageProvider, Provider<TimeProvider> timeProviderProvider) {
    this.module = module;
    this.senderProvider = senderProvider;
    this.eventStorageProvider = eventStorageProvider;
    this.timeProviderProvider = timeProviderProvider;
  }

  @Override
  public Scheduler get() {
    // Each call builds a new Scheduler with its own coroutine scope and Mutex, so two Schedulers
    // would not hold back each other's sends.
    return provideScheduler(module, senderProvider.get(), eventStorageProvider.get(), timeProviderProvider.get());
  }

  public static Tracking2InjectionModule_ProvideSchedulerFactory create(Tracking2InjectionModule module, Provider<Sender> senderProvider, Provider<EventStorage> eventStorageProvider, Provider<TimeProvider> timeProviderProvider) {
    return new Tracking2InjectionModule_ProvideSchedulerFactory(module, senderProvider, eventStorageProvider, timeProviderProvider);
  }

  public static Scheduler provideScheduler(Tracking2InjectionModule instance, Sender sender, EventStorage eventStorage, TimeProvider timeProvider) {
    return Preconditions.checkNotNull(instance.provideScheduler(sender, eventStorage, timeProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
