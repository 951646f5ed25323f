/*
 * Adapts Smadi2InjectionModule.getModuleAdapter() to Dagger's Factory interface. get() passes the
 * held module to the static helper without caching, so each call asks the module again.
 */
package com.meltarix.portal.android.mail.smadi2.di;

import com.meltarix.portal.android.mail.smadi2.Smadi2ModuleAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Smadi2InjectionModule_GetModuleAdapterFactory implements Factory<Smadi2ModuleAdapter> {
  private final Smadi2InjectionModule module;

  public Smadi2InjectionModule_GetModuleAdapterFactory(Smadi2InjectionModule module) {
    this.module = module;
  }

  @Override
  public Smadi2ModuleAdapter get() {
    return getModuleAdapter(module);
  }

  public static Smadi2InjectionModule_GetModuleAdapterFactory create(Smadi2InjectionModule module) {
    return new Smadi2InjectionModule_GetModuleAdapterFactory(module);
  }

  public static Smadi2ModuleAdapter getModuleAdapter(Smadi2InjectionModule instance) {
    // A null return from the module becomes a NullPointerException with this message rather than
    // reaching callers.
    return Preconditions.checkNotNull(instance.getModuleAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
