/*
 * Dagger Factory for the module adapter. get() asks the module on each request, and because the
 * module returns the adapter it was constructed with, each call yields that same instance after a
 * not-null check.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class Tracking2InjectionModule_GetModuleAdapterFactory implements Factory<Tracking2ModuleAdapter> {
  private final Tracking2InjectionModule module;

  public Tracking2InjectionModule_GetModuleAdapterFactory(Tracking2InjectionModule module) {
    this.module = module;
  }

  @Override
  public Tracking2ModuleAdapter get() {
    return getModuleAdapter(module);
  }

  public static Tracking2InjectionModule_GetModuleAdapterFactory create(Tracking2InjectionModule module) {
    return new Tracking2InjectionModule_GetModuleAdapterFactory(module);
  }

  /**
   * A null result throws NullPointerException with this message instead of passing on into the
   * graph.
   */
  public static Tracking2ModuleAdapter getModuleAdapter(Tracking2InjectionModule instance) {
    return Preconditions.checkNotNull(instance.getModuleAdapter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
