/*
 * Adapts Smadi2InjectionModule.provideAppContext() to Dagger's Factory interface. get() forwards
 * the held module to the static helper, and nothing is cached here.
 */
package com.meltarix.portal.android.mail.smadi2.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Smadi2InjectionModule_ProvideAppContextFactory implements Factory<Context> {
  private final Smadi2InjectionModule module;

  public Smadi2InjectionModule_ProvideAppContextFactory(Smadi2InjectionModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideAppContext(module);
  }

  public static Smadi2InjectionModule_ProvideAppContextFactory create(Smadi2InjectionModule module) {
    return new Smadi2InjectionModule_ProvideAppContextFactory(module);
  }

  public static Context provideAppContext(Smadi2InjectionModule instance) {
    // If the module returns null, this throws NullPointerException with the given message instead
    // of handing null on.
    return Preconditions.checkNotNull(instance.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
