/*
 * Dagger Factory for the app-and-account enricher. get() first pulls a TimeProvider from its
 * provider, then passes it to the module, so each get() builds a new enricher bound to the clock
 * returned at that moment.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideClientEventDataEnricherFactory implements Factory<PayloadEnricher> {
  private final Tracking2InjectionModule module;

  /**
   * Held as a Provider rather than a TimeProvider, so the clock is resolved only when get() runs,
   * not when the factory is built.
   */
  private final Provider<TimeProvider> timeProviderProvider;

  public Tracking2InjectionModule_ProvideClientEventDataEnricherFactory(Tracking2InjectionModule module, Provider<TimeProvider> timeProviderProvider) {
    this.module = module;
    this.timeProviderProvider = timeProviderProvider;
  }

  @Override
  public PayloadEnricher get() {
    return provideClientEventDataEnricher(module, timeProviderProvider.get());
  }

  public static Tracking2InjectionModule_ProvideClientEventDataEnricherFactory create(Tracking2InjectionModule module, Provider<TimeProvider> timeProviderProvider) {
    return new Tracking2InjectionModule_ProvideClientEventDataEnricherFactory(module, timeProviderProvider);
  }

  /**
   * The enricher reads this clock for each event's timestamp, not once when it is built.
   */
  public static PayloadEnricher provideClientEventDataEnricher(Tracking2InjectionModule instance, TimeProvider timeProvider) {
    return Preconditions.checkNotNull(instance.provideClientEventDataEnricher(timeProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
