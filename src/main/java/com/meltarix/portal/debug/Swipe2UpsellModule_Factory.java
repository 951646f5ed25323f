/*
 * Builds Swipe2UpsellModule instances for the dagger.internal Factory contract from a single
 * Swipe2UpsellDebugPreferences provider. get() requests a preferences value on every call and
 * passes it to newInstance, while create only wraps the provider for later lookups.
 */
package com.meltarix.portal.debug;

import com.meltarix.portal.mail.maillist.view.ads.Swipe2UpsellDebugPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Swipe2UpsellModule_Factory implements Factory<Swipe2UpsellModule> {
  private final Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider;

  public Swipe2UpsellModule_Factory(
      Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider) {
    this.swipe2UpsellDebugPreferencesProvider = swipe2UpsellDebugPreferencesProvider;
  }

  @Override
  public Swipe2UpsellModule get() {
    // No module is cached, so each get() call yields a new Swipe2UpsellModule.
    return newInstance(swipe2UpsellDebugPreferencesProvider.get());
  }

  public static Swipe2UpsellModule_Factory create(
      Provider<Swipe2UpsellDebugPreferences> swipe2UpsellDebugPreferencesProvider) {
    return new Swipe2UpsellModule_Factory(swipe2UpsellDebugPreferencesProvider);
  }

  public static Swipe2UpsellModule newInstance(
      Swipe2UpsellDebugPreferences swipe2UpsellDebugPreferences) {
    return new Swipe2UpsellModule(swipe2UpsellDebugPreferences);
  }
}
