/*
 * Dagger factory for VisitTracker. It holds providers for the context, the time provider and the
 * module adapter. Each get() resolves all three and builds a new VisitTracker. create() only
 * stores the providers.
 */
package com.meltarix.portal.android.mail.tracking2.internal.visit;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VisitTracker_Factory implements Factory<VisitTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<TimeProvider> timeProvider;

  private final Provider<Tracking2ModuleAdapter> moduleAdapterProvider;

  public VisitTracker_Factory(Provider<Context> contextProvider, Provider<TimeProvider> timeProvider,
      Provider<Tracking2ModuleAdapter> moduleAdapterProvider) {
    this.contextProvider = contextProvider;
    this.timeProvider = timeProvider;
    this.moduleAdapterProvider = moduleAdapterProvider;
  }

  @Override
  public VisitTracker get() {
    // Nothing is cached here: each call asks each of the three providers exactly once and returns
    // a new VisitTracker.
    return new VisitTracker(contextProvider.get(), timeProvider.get(), moduleAdapterProvider.get());
  }

  public static VisitTracker_Factory create(Provider<Context> contextProvider,
      Provider<TimeProvider> timeProvider, Provider<Tracking2ModuleAdapter> moduleAdapterProvider) {
    return new VisitTracker_Factory(contextProvider, timeProvider, moduleAdapterProvider);
  }
}
