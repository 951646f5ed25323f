/*
 * Dagger Factory for the background dispatcher. get() asks the wrapped module each time and checks
 * that the result is not null; a null fails with a NullPointerException carrying the message
 * below.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import kotlinx.coroutines.CoroutineDispatcher;

public final class Tracking2InjectionModule_GetBackgroundDispatcherFactory implements Factory<CoroutineDispatcher> {
  private final Tracking2InjectionModule module;

  public Tracking2InjectionModule_GetBackgroundDispatcherFactory(Tracking2InjectionModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return getBackgroundDispatcher(module);
  }

  /**
   * create and the constructor give the same factory. The static getBackgroundDispatcher lets a
   * caller skip the factory object and still get the null check.
   */
  public static Tracking2InjectionModule_GetBackgroundDispatcherFactory create(Tracking2InjectionModule module) {
    return new Tracking2InjectionModule_GetBackgroundDispatcherFactory(module);
  }

  public static CoroutineDispatcher getBackgroundDispatcher(Tracking2InjectionModule instance) {
    return Preconditions.checkNotNull(instance.getBackgroundDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
