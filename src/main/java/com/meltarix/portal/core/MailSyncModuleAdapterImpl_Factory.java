/*
 * Supplies MailSyncModuleAdapterImpl objects from thirteen stored providers. Each get() resolves
 * all thirteen immediately, in constructor order, and forwards the results to newInstance, which
 * calls the adapter's constructor. None of the dependencies is wrapped in a Lazy, so every one is
 * obtained before the adapter exists. The constructor and create() only store the providers. The
 * factory holds no state besides them, and each get() returns a new adapter.
 */
package com.meltarix.portal.core;

import android.content.Context;

import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.adapter.RestUiController;
import com.meltarix.portal.ads.inboxad.InboxAdDbInserter;
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever;
import com.meltarix.portal.ads.inboxad.UimInboxAdLoader;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.commands.mail.rest.SearchRequestExecutor;
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader;
import com.meltarix.portal.core.controller.rest.CommandsProvider;
import com.meltarix.portal.core.restmail.sync.MailSyncExceptionHandler;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.network.MailCommunicatorProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailSyncModuleAdapterImpl_Factory implements Factory<MailSyncModuleAdapterImpl> {
  /**
   * The adapter receives whatever MailCommunicatorProvider object this yields, not a communicator
   * resolved here.
   */
  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<MailDatabase> mailDatabaseProvider;

  private final Provider<RestUiController> restUiControllerProvider;

  /**
   * The field name drops the usual suffix, but it is still a Provider<CommandsProvider>. Its get()
   * yields the CommandsProvider object that the adapter receives.
   */
  private final Provider<CommandsProvider> commandsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<InboxAdDbInserter> inboxAdDbInserterProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<MailSyncExceptionHandler> mailSyncExceptionHandlerProvider;

  private final Provider<TextBodyDownloader> textBodyDownloaderProvider;

  private final Provider<SearchRequestExecutor> searchRequestExecutorProvider;

  private final Provider<UimInboxAdLoader> uimInboxAdLoaderProvider;

  private final Provider<InboxAdsRetriever> inboxAdsRetrieverProvider;

  /**
   * Only assigns fields; no provider is called here.
   */
  public MailSyncModuleAdapterImpl_Factory(
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<Preferences> preferencesProvider, Provider<MailDatabase> mailDatabaseProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<CommandsProvider> commandsProvider, Provider<Context> contextProvider,
      Provider<InboxAdDbInserter> inboxAdDbInserterProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailSyncExceptionHandler> mailSyncExceptionHandlerProvider,
      Provider<TextBodyDownloader> textBodyDownloaderProvider,
      Provider<SearchRequestExecutor> searchRequestExecutorProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<InboxAdsRetriever> inboxAdsRetrieverProvider) {
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.preferencesProvider = preferencesProvider;
    this.mailDatabaseProvider = mailDatabaseProvider;
    this.restUiControllerProvider = restUiControllerProvider;
    this.commandsProvider = commandsProvider;
    this.contextProvider = contextProvider;
    this.inboxAdDbInserterProvider = inboxAdDbInserterProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.mailSyncExceptionHandlerProvider = mailSyncExceptionHandlerProvider;
    this.textBodyDownloaderProvider = textBodyDownloaderProvider;
    this.searchRequestExecutorProvider = searchRequestExecutorProvider;
    this.uimInboxAdLoaderProvider = uimInboxAdLoaderProvider;
    this.inboxAdsRetrieverProvider = inboxAdsRetrieverProvider;
  }

  @Override
  public MailSyncModuleAdapterImpl get() {
    // Each of the thirteen providers is called once per invocation. Whether they return shared or
    // fresh objects depends on how each one is bound, not on this class.
    return newInstance(mailCommunicatorProvider.get(), preferencesProvider.get(), mailDatabaseProvider.get(), restUiControllerProvider.get(), commandsProvider.get(), contextProvider.get(), inboxAdDbInserterProvider.get(), featureManagerProvider.get(), mailSyncExceptionHandlerProvider.get(), textBodyDownloaderProvider.get(), searchRequestExecutorProvider.get(), uimInboxAdLoaderProvider.get(), inboxAdsRetrieverProvider.get());
  }

  /**
   * A static equivalent of the constructor. It calls no provider, so building the factory has no
   * effect on any dependency.
   */
  public static MailSyncModuleAdapterImpl_Factory create(
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<Preferences> preferencesProvider, Provider<MailDatabase> mailDatabaseProvider,
      Provider<RestUiController> restUiControllerProvider,
      Provider<CommandsProvider> commandsProvider, Provider<Context> contextProvider,
      Provider<InboxAdDbInserter> inboxAdDbInserterProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<MailSyncExceptionHandler> mailSyncExceptionHandlerProvider,
      Provider<TextBodyDownloader> textBodyDownloaderProvider,
      Provider<SearchRequestExecutor> searchRequestExecutorProvider,
      Provider<UimInboxAdLoader> uimInboxAdLoaderProvider,
      Provider<InboxAdsRetriever> inboxAdsRetrieverProvider) {
    return new MailSyncModuleAdapterImpl_Factory(mailCommunicatorProvider, preferencesProvider, mailDatabaseProvider, restUiControllerProvider, commandsProvider, contextProvider, inboxAdDbInserterProvider, featureManagerProvider, mailSyncExceptionHandlerProvider, textBodyDownloaderProvider, searchRequestExecutorProvider, uimInboxAdLoaderProvider, inboxAdsRetrieverProvider);
  }

  /**
   * Skips the providers entirely. The adapter is built from exactly the objects the caller passes
   * in.
   */
  public static MailSyncModuleAdapterImpl newInstance(
      MailCommunicatorProvider mailCommunicatorProvider, Preferences preferences,
      MailDatabase mailDatabase, RestUiController restUiController,
      CommandsProvider commandsProvider, Context context, InboxAdDbInserter inboxAdDbInserter,
      FeatureManager featureManager, MailSyncExceptionHandler mailSyncExceptionHandler,
      TextBodyDownloader textBodyDownloader, SearchRequestExecutor searchRequestExecutor,
      UimInboxAdLoader uimInboxAdLoader, InboxAdsRetriever inboxAdsRetriever) {
    // All thirteen parameter types differ. A mismatch between this argument order and the
    // constructor's parameter order therefore fails to compile instead of wiring a dependency into
    // the wrong slot.
    return new MailSyncModuleAdapterImpl(mailCommunicatorProvider, preferences, mailDatabase, restUiController, commandsProvider, context, inboxAdDbInserter, featureManager, mailSyncExceptionHandler, textBodyDownloader, searchRequestExecutor, uimInboxAdLoader, inboxAdsRetriever);
  }
}
