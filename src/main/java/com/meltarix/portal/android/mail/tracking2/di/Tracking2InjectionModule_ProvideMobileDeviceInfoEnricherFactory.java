/*
 * Dagger Factory for the device enricher. It needs nothing but the module, and each get() returns
 * a new PayloadEnricher whose enrich reads the Build fields when called, not when built.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Tracking2InjectionModule_ProvideMobileDeviceInfoEnricherFactory implements Factory<PayloadEnricher> {
  private final Tracking2InjectionModule module;

  public Tracking2InjectionModule_ProvideMobileDeviceInfoEnricherFactory(Tracking2InjectionModule module) {
    this.module = module;
  }

  @Override
  public PayloadEnricher get() {
    return provideMobileDeviceInfoEnricher(module);
  }

  public static Tracking2InjectionModule_ProvideMobileDeviceInfoEnricherFactory create(Tracking2InjectionModule module) {
    return new Tracking2InjectionModule_ProvideMobileDeviceInfoEnricherFactory(module);
  }

  /**
   * Static path for callers holding only the module; it runs the same null check as get().
   */
  public static PayloadEnricher provideMobileDeviceInfoEnricher(Tracking2InjectionModule instance) {
    return Preconditions.checkNotNull(instance.provideMobileDeviceInfoEnricher(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
