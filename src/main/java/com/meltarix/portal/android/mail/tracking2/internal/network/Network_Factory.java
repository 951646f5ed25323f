/*
 * Dagger Factory for Network. get() resolves the module adapter and the background dispatcher and
 * builds a new Network from them.
 */
package com.meltarix.portal.android.mail.tracking2.internal.network;

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The network needs no clock: the time provider is taken as the component hands it and not used.
 */
public final class Network_Factory implements Factory<Network> {
  private final Provider<Tracking2ModuleAdapter> moduleAdapterProvider;

  /**
   * The dispatcher that Network.send runs its withContext block on.
   */
  private final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  public Network_Factory(Provider<Tracking2ModuleAdapter> moduleAdapterProvider,
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.moduleAdapterProvider = moduleAdapterProvider;
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public Network get() {
    // Nothing is cached: two get() calls give two Network objects that share whatever adapter and
    // dispatcher the providers return.
    return new Network(moduleAdapterProvider.get(), backgroundDispatcherProvider.get());
  }

  /**
   * Takes three providers in the order the component passes them, but only the adapter and
   * dispatcher providers reach the constructor.
   */
  public static Network_Factory create(Provider<Tracking2ModuleAdapter> moduleAdapterProvider,
      Provider<TimeProvider> timeProvider, Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new Network_Factory(moduleAdapterProvider, backgroundDispatcherProvider);
  }
}
