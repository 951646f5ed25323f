/*
 * Fills the two injected fields of a PublicKeySearchDialogFragment from their providers. Each
 * injectMembers call asks the preferences provider first and the communicator provider second, and
 * writes the values straight into the fragment's package-visible fields through the static inject
 * methods. Those methods can also be called on their own with values already in hand.
 */
package com.meltarix.portal.ui.pgp.keychain;

import com.meltarix.android.pgp.trinity.rest.PgpCommunicatorProvider;
import com.meltarix.portal.account.Preferences;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class PublicKeySearchDialogFragment_MembersInjector implements MembersInjector<PublicKeySearchDialogFragment> {
  private final Provider<Preferences> preferencesProvider;

  /**
   * Named after the target field, so it holds a provider of a PgpCommunicatorProvider, not the
   * PgpCommunicatorProvider itself.
   */
  private final Provider<PgpCommunicatorProvider> pgpCommunicatorProvider;

  public PublicKeySearchDialogFragment_MembersInjector(
      Provider<Preferences> preferencesProvider,
      Provider<PgpCommunicatorProvider> pgpCommunicatorProvider) {
    this.preferencesProvider = preferencesProvider;
    this.pgpCommunicatorProvider = pgpCommunicatorProvider;
  }

  public static MembersInjector<PublicKeySearchDialogFragment> create(
      Provider<Preferences> preferencesProvider,
      Provider<PgpCommunicatorProvider> pgpCommunicatorProvider) {
    return new PublicKeySearchDialogFragment_MembersInjector(preferencesProvider, pgpCommunicatorProvider);
  }

  @Override
  public void injectMembers(PublicKeySearchDialogFragment instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectPgpCommunicatorProvider(instance, pgpCommunicatorProvider.get());
  }

  /**
   * The annotation names the fully qualified field that this method assigns, which must stay in
   * step with the field in PublicKeySearchDialogFragment.
   */
  @InjectedFieldSignature("com.meltarix.portal.ui.pgp.keychain.PublicKeySearchDialogFragment.preferences")
  public static void injectPreferences(PublicKeySearchDialogFragment instance,
      Preferences preferences) {
    instance.preferences = preferences;
  }

  @InjectedFieldSignature("com.meltarix.portal.ui.pgp.keychain.PublicKeySearchDialogFragment.pgpCommunicatorProvider")
  public static void injectPgpCommunicatorProvider(PublicKeySearchDialogFragment instance,
      PgpCommunicatorProvider pgpCommunicatorProvider) {
    instance.pgpCommunicatorProvider = pgpCommunicatorProvider;
  }
}
