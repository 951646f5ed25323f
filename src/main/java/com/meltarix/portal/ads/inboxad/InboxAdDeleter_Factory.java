/*
 * Dagger Factory for InboxAdDeleter, which needs a mail provider client, an inbox-ad loader, a
 * delete tracker and the inbox-ad Room database. Each get() resolves all four providers at that
 * moment and passes the values to newInstance. newInstance always constructs a new InboxAdDeleter,
 * so any sharing of the dependencies depends on how the providers are bound. create builds the
 * factory from the four providers without resolving any of them.
 */
package com.meltarix.portal.ads.inboxad;

import com.meltarix.portal.android.database.room.InboxAdRoomDatabase;
import com.meltarix.portal.database.providers.clients.MailProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxAdDeleter_Factory implements Factory<InboxAdDeleter> {
  /**
   * Each provider is resolved only inside get(), once per call.
   */
  private final Provider<MailProviderClient> mailProviderClientProvider;

  private final Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  /**
   * The tracker is itself built by InboxAdDeleteTracker_Factory when the component wires it in.
   */
  private final Provider<InboxAdDeleteTracker> inboxAdDeleteTrackerProvider;

  private final Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider;

  public InboxAdDeleter_Factory(Provider<MailProviderClient> mailProviderClientProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<InboxAdDeleteTracker> inboxAdDeleteTrackerProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider) {
    this.mailProviderClientProvider = mailProviderClientProvider;
    this.uimInboxAdLoaderProvider = uimInboxAdLoaderProvider;
    this.inboxAdDeleteTrackerProvider = inboxAdDeleteTrackerProvider;
    this.inboxAdRoomDatabaseProvider = inboxAdRoomDatabaseProvider;
  }

  @Override
  public InboxAdDeleter get() {
    // The four values are fetched in declaration order and handed over in the constructor's
    // parameter order.
    return newInstance(mailProviderClientProvider.get(), uimInboxAdLoaderProvider.get(), inboxAdDeleteTrackerProvider.get(), inboxAdRoomDatabaseProvider.get());
  }

  public static InboxAdDeleter_Factory create(
      Provider<MailProviderClient> mailProviderClientProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<InboxAdDeleteTracker> inboxAdDeleteTrackerProvider,
      Provider<InboxAdRoomDatabase> inboxAdRoomDatabaseProvider) {
    return new InboxAdDeleter_Factory(mailProviderClientProvider, uimInboxAdLoaderProvider, inboxAdDeleteTrackerProvider, inboxAdRoomDatabaseProvider);
  }

  /**
   * Builds the deleter directly from values, bypassing the providers.
   */
  public static InboxAdDeleter newInstance(MailProviderClient mailProviderClient,
      UimInboxAdLoader uimInboxAdLoader, InboxAdDeleteTracker inboxAdDeleteTracker,
      InboxAdRoomDatabase inboxAdRoomDatabase) {
    return new InboxAdDeleter(mailProviderClient, uimInboxAdLoader, inboxAdDeleteTracker, inboxAdRoomDatabase);
  }
}
