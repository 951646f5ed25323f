/*
 * Dagger factory that builds SharingPickerViewModelFactory from six dependencies. The instance
 * form keeps providers and resolves them only when get is called, each call taking fresh values
 * from every provider. The static create wraps a set of providers in a factory, and newInstance
 * skips providers and builds straight from ready values.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker;

import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider;
import com.meltarix.portal.android.onlinestorage.shares.ShareUrlConstructor;
import com.meltarix.portal.android.onlinestorage.shares.SharesRepository;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharingPickerViewModelFactory_Factory implements Factory<SharingPickerViewModelFactory> {
  private final Provider<CompatibleApps> compatibleAppsProvider;

  private final Provider<ShareUrlConstructor> shareUrlConstructorProvider;

  private final Provider<ShareExpirityDecider> shareExpirityDeciderProvider;

  private final Provider<SharesRepository> sharesRepositoryProvider;

  private final Provider<Tracker> trackerProvider;

  private final Provider<ResourceOpenerDecider> resourceOpenerDeciderProvider;

  /**
   * Only stores the providers; nothing is resolved until get runs, so a provider that is not yet
   * usable does no harm here.
   */
  public SharingPickerViewModelFactory_Factory(Provider<CompatibleApps> compatibleAppsProvider,
      Provider<ShareUrlConstructor> shareUrlConstructorProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<SharesRepository> sharesRepositoryProvider, Provider<Tracker> trackerProvider,
      Provider<ResourceOpenerDecider> resourceOpenerDeciderProvider) {
    this.compatibleAppsProvider = compatibleAppsProvider;
    this.shareUrlConstructorProvider = shareUrlConstructorProvider;
    this.shareExpirityDeciderProvider = shareExpirityDeciderProvider;
    this.sharesRepositoryProvider = sharesRepositoryProvider;
    this.trackerProvider = trackerProvider;
    this.resourceOpenerDeciderProvider = resourceOpenerDeciderProvider;
  }

  @Override
  public SharingPickerViewModelFactory get() {
    // Arguments are passed by position and must follow the constructor order: compatible apps, URL
    // constructor, expiry decider, shares repository, tracker, resource opener decider.
    return new SharingPickerViewModelFactory(compatibleAppsProvider.get(), shareUrlConstructorProvider.get(), shareExpirityDeciderProvider.get(), sharesRepositoryProvider.get(), trackerProvider.get(), resourceOpenerDeciderProvider.get());
  }

  /**
   * Same as the constructor, exposed as a static entry point for the component.
   */
  public static SharingPickerViewModelFactory_Factory create(
      Provider<CompatibleApps> compatibleAppsProvider,
      Provider<ShareUrlConstructor> shareUrlConstructorProvider,
      Provider<ShareExpirityDecider> shareExpirityDeciderProvider,
      Provider<SharesRepository> sharesRepositoryProvider, Provider<Tracker> trackerProvider,
      Provider<ResourceOpenerDecider> resourceOpenerDeciderProvider) {
    return new SharingPickerViewModelFactory_Factory(compatibleAppsProvider, shareUrlConstructorProvider, shareExpirityDeciderProvider, sharesRepositoryProvider, trackerProvider, resourceOpenerDeciderProvider);
  }

  /**
   * Builds directly from already resolved values, with the same argument order as get.
   */
  public static SharingPickerViewModelFactory newInstance(CompatibleApps compatibleApps,
      ShareUrlConstructor shareUrlConstructor, ShareExpirityDecider shareExpirityDecider,
      SharesRepository sharesRepository, Tracker tracker,
      ResourceOpenerDecider resourceOpenerDecider) {
    return new SharingPickerViewModelFactory(compatibleApps, shareUrlConstructor, shareExpirityDecider, sharesRepository, tracker, resourceOpenerDecider);
  }
}
