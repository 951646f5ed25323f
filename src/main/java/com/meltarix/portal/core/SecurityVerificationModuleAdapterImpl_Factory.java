package com.meltarix.portal.core;

import android.content.Context;

import com.meltarix.portal.android.mail.account.manager.AccountManager;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.manager.ClientConfirmationPromptConfigBlock;
import com.meltarix.portal.network.MailCommunicatorProvider;
import com.meltarix.portal.trackingcrashes.CrashManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Supplies SecurityVerificationModuleAdapterImpl objects from seven stored providers. Each get()
 * resolves six of them immediately and wraps the account manager provider in a Lazy, then passes
 * all seven to newInstance, which calls the adapter's constructor. The constructor and create()
 * only store providers, so nothing is resolved before get(). No state beyond the providers is
 * kept, and every get() yields a new adapter.
 */
public final class SecurityVerificationModuleAdapterImpl_Factory implements Factory<SecurityVerificationModuleAdapterImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<MailCommunicatorProvider> mailCommunicatorProvider;

  /**
   * This is the only deferred dependency. get() hands it over through DoubleCheck.lazy, so an
   * AccountManager is requested only when the adapter first calls get() on the Lazy, and that
   * value is reused afterwards.
   */
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<ClientConfirmationPromptConfigBlock> clientConfirmationPromptConfigBlockProvider;

  private final Provider<CrashManager> crashManagerProvider;

  /**
   * Stores the providers without calling any of them.
   */
  public SecurityVerificationModuleAdapterImpl_Factory(Provider<Context> contextProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ClientConfirmationPromptConfigBlock> clientConfirmationPromptConfigBlockProvider,
      Provider<CrashManager> crashManagerProvider) {
    this.contextProvider = contextProvider;
    this.mailCommunicatorProvider = mailCommunicatorProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.clientConfirmationPromptConfigBlockProvider = clientConfirmationPromptConfigBlockProvider;
    this.crashManagerProvider = crashManagerProvider;
  }

  @Override
  public SecurityVerificationModuleAdapterImpl get() {
    // The account manager provider is the third argument, wrapped rather than resolved. The other
    // six providers are called on every invocation, in constructor order.
    return newInstance(contextProvider.get(), mailCommunicatorProvider.get(), DoubleCheck.lazy(accountManagerProvider), okHttpClientProvider.get(), featureManagerProvider.get(), clientConfirmationPromptConfigBlockProvider.get(), crashManagerProvider.get());
  }

  /**
   * A static equivalent of the constructor that resolves nothing.
   */
  public static SecurityVerificationModuleAdapterImpl_Factory create(
      Provider<Context> contextProvider,
      Provider<MailCommunicatorProvider> mailCommunicatorProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<FeatureManager> featureManagerProvider,
      Provider<ClientConfirmationPromptConfigBlock> clientConfirmationPromptConfigBlockProvider,
      Provider<CrashManager> crashManagerProvider) {
    return new SecurityVerificationModuleAdapterImpl_Factory(contextProvider, mailCommunicatorProvider, accountManagerProvider, okHttpClientProvider, featureManagerProvider, clientConfirmationPromptConfigBlockProvider, crashManagerProvider);
  }

  /**
   * The account manager must already be a Lazy here. A caller using this directly has to supply
   * one, while the other six arguments are plain objects.
   */
  public static SecurityVerificationModuleAdapterImpl newInstance(Context context,
      MailCommunicatorProvider mailCommunicatorProvider, Lazy<AccountManager> accountManager,
      OkHttpClient okHttpClient, FeatureManager featureManager,
      ClientConfirmationPromptConfigBlock clientConfirmationPromptConfigBlock,
      CrashManager crashManager) {
    // Arguments follow the constructor's order. Every parameter type differs, so a swapped
    // argument is caught at compile time.
    return new SecurityVerificationModuleAdapterImpl(context, mailCommunicatorProvider, accountManager, okHttpClient, featureManager, clientConfirmationPromptConfigBlock, crashManager);
  }
}
