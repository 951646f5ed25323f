/*
 * Dagger Factory for the Room database. get() resolves a Context and passes it to the module,
 * which builds a TrackingDatabase over the file tracking2.db. Each get() builds a new database
 * object, but the file on disk is shared.
 */
package com.meltarix.portal.android.mail.tracking2.di;

import android.content.Context;
import com.meltarix.portal.android.mail.tracking2.internal.storage.TrackingDatabase;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class Tracking2InjectionModule_ProvideTrackingDatabaseFactory implements Factory<TrackingDatabase> {
  private final Tracking2InjectionModule module;

  /**
   * Room uses this Context to find the app's database directory.
   */
  private final Provider<Context> contextProvider;

  public Tracking2InjectionModule_ProvideTrackingDatabaseFactory(Tracking2InjectionModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TrackingDatabase get() {
    return provideTrackingDatabase(module, contextProvider.get());
  }

  public static Tracking2InjectionModule_ProvideTrackingDatabaseFactory create(Tracking2InjectionModule module, Provider<Context> contextProvider) {
    return new Tracking2InjectionModule_ProvideTrackingDatabaseFactory(module, contextProvider);
  }

  public static TrackingDatabase provideTrackingDatabase(Tracking2InjectionModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideTrackingDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
