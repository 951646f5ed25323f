/*
 * Supplies MailDraftSyncModuleAdapter objects to the dependency graph. The constructor only stores
 * the six providers. Each get() reads five of them immediately and passes the results to
 * newInstance, which calls the adapter's constructor. The outbox repository is handled
 * differently: it is handed over as a Lazy, so no OutboxRepo is requested while the adapter is
 * being built. The factory keeps no state apart from these providers.
 */
package com.meltarix.portal.core;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.trackingcrashes.CrashManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailDraftSyncModuleAdapter_Factory implements Factory<MailDraftSyncModuleAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<CrashManager> crashManagerProvider;

  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  private final Provider<OutboxRepo> outboxRepoProvider;

  private final Provider<OutboxToDraftRepresentationConverter> outboxToDraftRepresentationConverterProvider;

  public MailDraftSyncModuleAdapter_Factory(Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider, Provider<CrashManager> crashManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<OutboxRepo> outboxRepoProvider,
      Provider<OutboxToDraftRepresentationConverter> outboxToDraftRepresentationConverterProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.crashManagerProvider = crashManagerProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.outboxRepoProvider = outboxRepoProvider;
    this.outboxToDraftRepresentationConverterProvider = outboxToDraftRepresentationConverterProvider;
  }

  @Override
  public MailDraftSyncModuleAdapter get() {
    // Five providers are called right away. outboxRepoProvider goes through DoubleCheck.lazy,
    // which calls it on the first Lazy.get() and returns the cached value on later calls. Each
    // call to this method still builds a new adapter.
    return newInstance(contextProvider.get(), preferencesProvider.get(), crashManagerProvider.get(), mailCommunicatorProvider.get(), DoubleCheck.lazy(outboxRepoProvider), outboxToDraftRepresentationConverterProvider.get());
  }

  /**
   * Only wraps the providers and calls none of them, so creating the factory resolves no
   * dependencies.
   */
  public static MailDraftSyncModuleAdapter_Factory create(Provider<Context> contextProvider,
      Provider<Preferences> preferencesProvider, Provider<CrashManager> crashManagerProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<OutboxRepo> outboxRepoProvider,
      Provider<OutboxToDraftRepresentationConverter> outboxToDraftRepresentationConverterProvider) {
    return new MailDraftSyncModuleAdapter_Factory(contextProvider, preferencesProvider, crashManagerProvider, mailCommunicatorProvider, outboxRepoProvider, outboxToDraftRepresentationConverterProvider);
  }

  public static MailDraftSyncModuleAdapter newInstance(Context context,
      Preferences preferences, CrashManager crashManager,
      MailCommunicatorProvider mailCommunicator, Lazy<OutboxRepo> outboxRepo,
      OutboxToDraftRepresentationConverter outboxToDraftRepresentationConverter) {
    // Arguments are passed in the adapter constructor's order. Adding or reordering a constructor
    // parameter must be mirrored here and in get().
    return new MailDraftSyncModuleAdapter(context, preferences, crashManager, mailCommunicator, outboxRepo, outboxToDraftRepresentationConverter);
  }
}
