/*
 * Dagger members injector that writes the two package-visible injected fields of
 * QueueWorkerService from their providers. injectMembers calls get on each provider once per call
 * and hands the results to the static setters, which can also be called directly with ready
 * values.
 */
package com.meltarix.portal.android.onlinestorage.service;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QueueWorkerService_MembersInjector implements MembersInjector<QueueWorkerService> {
  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider;

  public QueueWorkerService_MembersInjector(Provider<NetworkUtils> networkUtilsProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
    this.onlineStorageAccountManagerProvider = onlineStorageAccountManagerProvider;
  }

  public static MembersInjector<QueueWorkerService> create(
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<OnlineStorageAccountManager> onlineStorageAccountManagerProvider) {
    return new QueueWorkerService_MembersInjector(networkUtilsProvider, onlineStorageAccountManagerProvider);
  }

  @Override
  public void injectMembers(QueueWorkerService instance) {
    // Network utils are set before the account manager; whether get returns a new or shared
    // instance depends on each binding's scope.
    injectNetworkUtils(instance, networkUtilsProvider.get());
    injectOnlineStorageAccountManager(instance, onlineStorageAccountManagerProvider.get());
  }

  /**
   * Writes the field directly, which is why the service keeps it package-visible and not private.
   */
  public static void injectNetworkUtils(QueueWorkerService instance, NetworkUtils networkUtils) {
    instance.networkUtils = networkUtils;
  }

  public static void injectOnlineStorageAccountManager(QueueWorkerService instance,
      OnlineStorageAccountManager onlineStorageAccountManager) {
    instance.onlineStorageAccountManager = onlineStorageAccountManager;
  }
}
