/*
 * Dagger Factory for the Collector. get() resolves the storage, the enricher set and the module
 * adapter from their providers, in that order, and then lets the module build the Collector. Each
 * get() builds a new Collector, with its own coroutine scope, over whatever those providers
 * return.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.Collector;
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import java.util.Set;
import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideCollectorFactory implements Factory<Collector> {
  private final Tracking2InjectionModule module;

  /**
   * Resolved on each get(); whether Collectors share one storage depends on what this provider
   * returns.
   */
  private final Provider<Storage> storageProvider;

  /**
   * Resolved at get() time into the Set the Collector keeps for its whole life; it does not ask
   * for enrichers again.
   */
  private final Provider<Set<PayloadEnricher>> enrichersProvider;

  /**
   * Collector.track asks this adapter isTracking2Enabled before enriching, so a disabled adapter
   * drops events without touching storage.
   */
  private final Provider<Tracking2ModuleAdapter> moduleAdapterProvider;

  public Tracking2InjectionModule_ProvideCollectorFactory(Tracking2InjectionModule module, Provider<Storage> storageProvider, Provider<Set<PayloadEnricher>> enrichersProvider, Provider<Tracking2ModuleAdapter> moduleAdapterProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.enrichersProvider = enrichersProvider;
    this.moduleAdapterProvider = moduleAdapterProvider;
  }

  @Override
  public Collector get() {
    return provideCollector(module, storageProvider.get(), enrichersProvider.get(), moduleAdapterProvider.get());
  }

  public static Tracking2InjectionModule_ProvideCollectorFactory create(Tracking2InjectionModule module, Provider<Storage> storageProvider, Provider<Set<PayloadEnricher>> enrichersProvider, Provider<Tracking2ModuleAdapter> moduleAdapterProvider) {
    return new Tracking2InjectionModule_ProvideCollectorFactory(module, storageProvider, enrichersProvider, moduleAdapterProvider);
  }

  public static Collector provideCollector(Tracking2InjectionModule instance, Storage storage, Set<PayloadEnricher> enrichers, Tracking2ModuleAdapter moduleAdapter) {
    return Preconditions.checkNotNull(instance.provideCollector(storage, enrichers, moduleAdapter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
