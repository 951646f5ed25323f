/*
 * Dagger Factory for the Context. Each get() returns the module's provideAppContext(), the
 * application context of the context the module was given, after a not-null check.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Tracking2InjectionModule_ProvideAppContextFactory implements Factory<Context> {
  private final Tracking2InjectionModule module;

  public Tracking2InjectionModule_ProvideAppContextFactory(Tracking2InjectionModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideAppContext(module);
  }

  public static Tracking2InjectionModule_ProvideAppContextFactory create(Tracking2InjectionModule module) {
    return new Tracking2InjectionModule_ProvideAppContextFactory(module);
  }

  /**
   * Static, so a caller holding the module can get the context without building the factory.
   */
  public static Context provideAppContext(Tracking2InjectionModule instance) {
    return Preconditions.checkNotNull(instance.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
