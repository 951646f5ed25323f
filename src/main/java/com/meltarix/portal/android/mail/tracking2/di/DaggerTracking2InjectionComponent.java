/*
 * Assembles the tracking graph from one Tracking2InjectionModule and exposes the module adapter,
 * the collector and the payload enricher set. The private constructor runs initialize() once,
 * which wires providers in dependency order: context, database, DAO, time and dispatcher first,
 * then the storage–sender–scheduler loop, then the enrichers, and last the collector that consumes
 * storage, enrichers and adapter. Most providers are cached per component. Event storage, network,
 * sender, visit tracker and the set provider are not cached.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import android.content.Context;

import com.meltarix.portal.android.mail.tracking2.Collector;
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher;
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.helper.TimeProvider;
import com.meltarix.portal.android.mail.tracking2.internal.network.Network;
import com.meltarix.portal.android.mail.tracking2.internal.network.Network_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.scheduler.Scheduler;
import com.meltarix.portal.android.mail.tracking2.internal.sender.BatchConverter_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender;
import com.meltarix.portal.android.mail.tracking2.internal.sender.Sender_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage;
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage_Factory;
import com.meltarix.portal.android.mail.tracking2.internal.storage.Storage;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase;
import com.meltarix.portal.android.mail.tracking2.internal.visit.VisitTracker;
import com.meltarix.portal.android.mail.tracking2.internal.visit.VisitTracker_Factory;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;
import dagger.internal.SetFactory;
import dagger.internal.SingleCheck;

import java.util.Set;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class DaggerTracking2InjectionComponent implements Tracking2InjectionComponent {
  private Provider<Tracking2ModuleAdapter> getModuleAdapterProvider;

  private Provider<TrackingDao> provideTrackingDaoProvider;

  private Provider<TrackingDatabase> provideTrackingDatabaseProvider;

  private Provider<Context> provideAppContextProvider;

  private Provider<TimeProvider> provideTimeProvider;

  private Provider<CoroutineDispatcher> getBackgroundDispatcherProvider;

  /**
   * Unscoped, like networkProvider, senderProvider and visitTrackerProvider, so each get() goes
   * back through its factory instead of returning a stored object.
   */
  private Provider<EventStorage> eventStorageProvider;

  private Provider<Network> networkProvider;

  private Provider<Sender> senderProvider;

  private Provider<Scheduler> provideSchedulerProvider;

  private Provider<Storage> provideStorageProvider;

  private Provider<PayloadEnricher> provideMobileDeviceInfoEnricherProvider;

  private Provider<PayloadEnricher> provideClientEventDataEnricherProvider;

  private Provider<VisitTracker> visitTrackerProvider;

  private Provider<PayloadEnricher> provideVisitInfoDataEnricherProvider;

  private Provider<Set<PayloadEnricher>> setOfPayloadEnricherProvider;

  private Provider<Collector> provideCollectorProvider;

  private DaggerTracking2InjectionComponent(Tracking2InjectionModule tracking2InjectionModuleParam) {

    initialize(tracking2InjectionModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Tracking2InjectionModule tracking2InjectionModuleParam) {
    this.getModuleAdapterProvider = DoubleCheck.provider(Tracking2InjectionModule_GetModuleAdapterFactory.create(tracking2InjectionModuleParam));
    // SingleCheck caches the context without locking, unlike its DoubleCheck neighbours. The
    // database provider on the next line reads this field, so it must be assigned first.
    this.provideAppContextProvider = SingleCheck.provider(Tracking2InjectionModule_ProvideAppContextFactory.create(tracking2InjectionModuleParam));
    this.provideTrackingDatabaseProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideTrackingDatabaseFactory.create(tracking2InjectionModuleParam, provideAppContextProvider));
    this.provideTrackingDaoProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideTrackingDaoFactory.create(tracking2InjectionModuleParam, provideTrackingDatabaseProvider));
    this.provideTimeProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideTimeProviderFactory.create(tracking2InjectionModuleParam));
    this.getBackgroundDispatcherProvider = DoubleCheck.provider(Tracking2InjectionModule_GetBackgroundDispatcherFactory.create(tracking2InjectionModuleParam));
    // EventStorage needs the scheduler, the scheduler needs the sender, and the sender needs event
    // storage. This DelegateFactory stands in for the scheduler so the loop can be wired, and
    // get() on it before setDelegate below throws IllegalStateException.
    DelegateFactory<Scheduler> schedulerProvider = new DelegateFactory<>();
    this.provideSchedulerProvider = schedulerProvider;
    this.eventStorageProvider = EventStorage_Factory.create(provideTrackingDaoProvider, getBackgroundDispatcherProvider, getModuleAdapterProvider, provideTimeProvider, schedulerProvider);
    this.networkProvider = Network_Factory.create(getModuleAdapterProvider, provideTimeProvider, getBackgroundDispatcherProvider);
    this.senderProvider = Sender_Factory.create(eventStorageProvider, networkProvider, getModuleAdapterProvider, BatchConverter_Factory.create());
    // Closes the loop by giving the placeholder its real, cached scheduler. Because this runs
    // inside the constructor, no public method can reach the scheduler first.
    DelegateFactory.setDelegate(schedulerProvider, DoubleCheck.provider(Tracking2InjectionModule_ProvideSchedulerFactory.create(tracking2InjectionModuleParam, senderProvider, eventStorageProvider, provideTimeProvider)));
    // Gets the same DelegateFactory that event storage got, so both share the one cached
    // scheduler.
    this.provideStorageProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideStorageFactory.create(tracking2InjectionModuleParam, provideTrackingDaoProvider, provideTimeProvider, provideSchedulerProvider));
    this.provideMobileDeviceInfoEnricherProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideMobileDeviceInfoEnricherFactory.create(tracking2InjectionModuleParam));
    this.provideClientEventDataEnricherProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideClientEventDataEnricherFactory.create(tracking2InjectionModuleParam, provideTimeProvider));
    this.visitTrackerProvider = VisitTracker_Factory.create(provideAppContextProvider, provideTimeProvider, getModuleAdapterProvider);
    this.provideVisitInfoDataEnricherProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideVisitInfoDataEnricherFactory.create(tracking2InjectionModuleParam, visitTrackerProvider));
    // Sized for three single-element providers and no collection providers, matching the three
    // addProvider calls. Each get() assembles a fresh set.
    this.setOfPayloadEnricherProvider = SetFactory.<PayloadEnricher>builder(3, 0).addProvider(provideMobileDeviceInfoEnricherProvider).addProvider(provideClientEventDataEnricherProvider).addProvider(provideVisitInfoDataEnricherProvider).build();
    // The collector is cached, so storage, the enricher set and the adapter are resolved once, on
    // the first provideCollector() call.
    this.provideCollectorProvider = DoubleCheck.provider(Tracking2InjectionModule_ProvideCollectorFactory.create(tracking2InjectionModuleParam, provideStorageProvider, setOfPayloadEnricherProvider, getModuleAdapterProvider));
  }

  @Override
  public Tracking2ModuleAdapter provideModuleAdapter() {
    return getModuleAdapterProvider.get();
  }

  @Override
  public Collector provideCollector() {
    return provideCollectorProvider.get();
  }

  @Override
  public Set<PayloadEnricher> getEnricherSet() {
    // Builds a new set on each call instead of using setOfPayloadEnricherProvider. The three
    // enrichers are DoubleCheck-cached, so the same instances come back every time.
    return SetBuilder.<PayloadEnricher>newSetBuilder(3).add(provideMobileDeviceInfoEnricherProvider.get()).add(provideClientEventDataEnricherProvider.get()).add(provideVisitInfoDataEnricherProvider.get()).build();
  }

  public static final class Builder {
    private Tracking2InjectionModule tracking2InjectionModule;

    private Builder() {
    }

    public Builder tracking2InjectionModule(Tracking2InjectionModule tracking2InjectionModuleParam) {
      this.tracking2InjectionModule = Preconditions.checkNotNull(tracking2InjectionModuleParam);
      return this;
    }

    public Tracking2InjectionComponent build() {
      // Throws IllegalStateException if tracking2InjectionModule(...) was not called first.
      Preconditions.checkBuilderRequirement(tracking2InjectionModule, Tracking2InjectionModule.class);
      return new DaggerTracking2InjectionComponent(tracking2InjectionModule);
    }
  }
}
