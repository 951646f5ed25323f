/*
 * Dagger Factory for the Tracking2 clock. Each get() asks the module, which returns a new
 * TimeProvider on every call, and checks that the result is not null.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Tracking2InjectionModule_ProvideTimeProviderFactory implements Factory<TimeProvider> {
  private final Tracking2InjectionModule module;

  public Tracking2InjectionModule_ProvideTimeProviderFactory(Tracking2InjectionModule module) {
    this.module = module;
  }

  @Override
  public TimeProvider get() {
    // The client enricher, storage and scheduler factories each take a Provider of this clock and
    // call it when they build.
    return provideTimeProvider(module);
  }

  public static Tracking2InjectionModule_ProvideTimeProviderFactory create(Tracking2InjectionModule module) {
    return new Tracking2InjectionModule_ProvideTimeProviderFactory(module);
  }

  public static TimeProvider provideTimeProvider(Tracking2InjectionModule instance) {
    return Preconditions.checkNotNull(instance.provideTimeProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
