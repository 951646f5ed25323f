/*
 * Adapts the module's provideVisitInfoDataEnricher(VisitTracker) to Dagger's Factory interface. It
 * pulls a VisitTracker from the supplied provider and hands it to the module method.
 * DaggerTracking2InjectionComponent wraps this factory in DoubleCheck, so in that graph the
 * enricher, and the tracker fed into it, are created only once.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.internal.visit.VisitTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Tracking2InjectionModule_ProvideVisitInfoDataEnricherFactory implements Factory<PayloadEnricher> {
  private final Tracking2InjectionModule module;

  private final Provider<VisitTracker> visitTrackerProvider;

  public Tracking2InjectionModule_ProvideVisitInfoDataEnricherFactory(Tracking2InjectionModule module,
      Provider<VisitTracker> visitTrackerProvider) {
    this.module = module;
    this.visitTrackerProvider = visitTrackerProvider;
  }

  @Override
  public PayloadEnricher get() {
    // The tracker is fetched on every call rather than stored at construction. With the unscoped
    // visitTrackerProvider, each uncached call therefore builds a new VisitTracker.
    return provideVisitInfoDataEnricher(module, visitTrackerProvider.get());
  }

  public static Tracking2InjectionModule_ProvideVisitInfoDataEnricherFactory create(
      Tracking2InjectionModule module, Provider<VisitTracker> visitTrackerProvider) {
    return new Tracking2InjectionModule_ProvideVisitInfoDataEnricherFactory(module, visitTrackerProvider);
  }

  public static PayloadEnricher provideVisitInfoDataEnricher(Tracking2InjectionModule instance,
      VisitTracker visitTracker) {
    // A null enricher from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideVisitInfoDataEnricher(visitTracker), "Cannot return null from a non-@Nullable @Provides method");
  }
}
