/*
 * Builds a MailPgpModulePlugin from one stored RxCommandExecutor provider. get() asks that
 * provider for an executor on every call and passes it through newInstance to the plugin's
 * constructor. create() only wraps the provider and resolves nothing. newInstance skips the
 * provider and takes an executor the caller has already built.
 */
package com.meltarix.portal.core;

import com.meltarix.portal.android.lib.commands.RxCommandExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MailPgpModulePlugin_Factory implements Factory<MailPgpModulePlugin> {
  private final Provider<RxCommandExecutor> rxCommandExecutorProvider;

  public MailPgpModulePlugin_Factory(Provider<RxCommandExecutor> rxCommandExecutorProvider) {
    this.rxCommandExecutorProvider = rxCommandExecutorProvider;
  }

  @Override
  public MailPgpModulePlugin get() {
    return newInstance(rxCommandExecutorProvider.get());
  }

  public static MailPgpModulePlugin_Factory create(
      Provider<RxCommandExecutor> rxCommandExecutorProvider) {
    return new MailPgpModulePlugin_Factory(rxCommandExecutorProvider);
  }

  public static MailPgpModulePlugin newInstance(RxCommandExecutor rxCommandExecutor) {
    return new MailPgpModulePlugin(rxCommandExecutor);
  }
}
