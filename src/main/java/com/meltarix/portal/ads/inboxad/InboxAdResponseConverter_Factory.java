/*
 * Dagger Factory for InboxAdResponseConverter, built from the advertisement config block and a
 * time source. get() resolves both providers on each call and hands the values to newInstance,
 * which always constructs a new converter. create only stores the providers.
 */
package com.meltarix.portal.ads.inboxad;

import com.meltarix.portal.manager.AdvertisementConfigBlock;
import com.meltarix.portal.util.TimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxAdResponseConverter_Factory implements Factory<InboxAdResponseConverter> {
  private final Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider;

  /**
   * The time source is injected instead of read from the system clock, so the converter receives
   * whatever TimeProvider the component binds.
   */
  private final Provider<TimeProvider> timeProvider;

  public InboxAdResponseConverter_Factory(
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<TimeProvider> timeProvider) {
    this.advertisementConfigBlockProvider = advertisementConfigBlockProvider;
    this.timeProvider = timeProvider;
  }

  @Override
  public InboxAdResponseConverter get() {
    // A new converter is created on every call, even if the providers return shared instances.
    return newInstance(advertisementConfigBlockProvider.get(), timeProvider.get());
  }

  public static InboxAdResponseConverter_Factory create(
      Provider<AdvertisementConfigBlock> advertisementConfigBlockProvider,
      Provider<TimeProvider> timeProvider) {
    return new InboxAdResponseConverter_Factory(advertisementConfigBlockProvider, timeProvider);
  }

  public static InboxAdResponseConverter newInstance(
      AdvertisementConfigBlock advertisementConfigBlock, TimeProvider timeProvider) {
    return new InboxAdResponseConverter(advertisementConfigBlock, timeProvider);
  }
}
