/*
 * Dagger factory for Sender. It holds one provider for each constructor dependency. On each get()
 * it asks all four providers once and builds a new Sender from their results. The static create()
 * only wraps the providers it is given, so nothing is resolved until get() is called.
 */
package com.meltarix.portal.android.mail.tracking2.internal.sender;

import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter;
import com.meltarix.portal.android.mail.tracking2.internal.network.Network;
import com.meltarix.portal.android.mail.tracking2.internal.storage.EventStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Sender_Factory implements Factory<Sender> {
  private final Provider<EventStorage> eventStorageProvider;

  private final Provider<Network> networkProvider;

  private final Provider<Tracking2ModuleAdapter> moduleAdapterProvider;

  private final Provider<BatchConverter> batchConverterProvider;

  public Sender_Factory(Provider<EventStorage> eventStorageProvider, Provider<Network> networkProvider,
      Provider<Tracking2ModuleAdapter> moduleAdapterProvider, Provider<BatchConverter> batchConverterProvider) {
    this.eventStorageProvider = eventStorageProvider;
    this.networkProvider = networkProvider;
    this.moduleAdapterProvider = moduleAdapterProvider;
    this.batchConverterProvider = batchConverterProvider;
  }

  @Override
  public Sender get() {
    // Each call returns a new Sender. Two Senders share a storage, network, adapter or converter
    // only if the providers hand back the same instances. The arguments follow the constructor's
    // order.
    return new Sender(eventStorageProvider.get(), networkProvider.get(), moduleAdapterProvider.get(), batchConverterProvider.get());
  }

  public static Sender_Factory create(Provider<EventStorage> eventStorageProvider, Provider<Network> networkProvider,
      Provider<Tracking2ModuleAdapter> moduleAdapterProvider, Provider<BatchConverter> batchConverterProvider) {
    return new Sender_Factory(eventStorageProvider, networkProvider, moduleAdapterProvider, batchConverterProvider);
  }
}
