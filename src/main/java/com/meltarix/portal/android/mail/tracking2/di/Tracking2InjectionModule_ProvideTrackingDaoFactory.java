/*
 * Dagger Factory for the TrackingDao. get() first resolves a TrackingDatabase from its provider,
 * then asks the module for that database's trackingDao(). Each DAO is tied to the database object
 * it came from.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDao;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideTrackingDaoFactory implements Factory<TrackingDao> {
  private final Tracking2InjectionModule module;

  /**
   * Resolved on each get(). The module builds a new Room database per call, so an unscoped
   * provider here would give each DAO its own database object over the same file.
   */
  private final Provider<TrackingDatabase> trackingDatabaseProvider;

  public Tracking2InjectionModule_ProvideTrackingDaoFactory(Tracking2InjectionModule module, Provider<TrackingDatabase> trackingDatabaseProvider) {
    this.module = module;
    this.trackingDatabaseProvider = trackingDatabaseProvider;
  }

  @Override
  public TrackingDao get() {
    return provideTrackingDao(module, trackingDatabaseProvider.get());
  }

  public static Tracking2InjectionModule_ProvideTrackingDaoFactory create(Tracking2InjectionModule module, Provider<TrackingDatabase> trackingDatabaseProvider) {
    return new Tracking2InjectionModule_ProvideTrackingDaoFactory(module, trackingDatabaseProvider);
  }

  /**
   * Static path for callers that already hold a database; the null check matches the one in get().
   */
  public static TrackingDao provideTrackingDao(Tracking2InjectionModule instance, TrackingDatabase trackingDatabase) {
    return Preconditions.checkNotNull(instance.provideTrackingDao(trackingDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
