/*
 * Builds the login component from one LoginInjectionModule. The builder must be given the module
 * before build; the constructor then sets up both providers once, and the getters read from them.
 * The wizard helper provider keeps the first helper it makes and returns it on every later call,
 * while the module adapter is asked of the module on each get.
 */
package com.meltarix.portal.android.mail.login.di;

import com.meltarix.portal.android.mail.login.LoginModuleAdapter;
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class DaggerLoginInjectionComponent implements LoginInjectionComponent {
  private Provider<LoginModuleAdapter> provideLoginModuleAdapterProvider;

  private Provider<LoginWizardHelper> provideLoginWizardHelperProvider;

  private DaggerLoginInjectionComponent(LoginInjectionModule loginInjectionModuleParam) {

    initialize(loginInjectionModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final LoginInjectionModule loginInjectionModuleParam) {
    this.provideLoginModuleAdapterProvider = loginInjectionModuleParam::provideLoginModuleAdapter;
    // DoubleCheck calls the module once, on the first get, and then returns that same helper even
    // when threads race.
    this.provideLoginWizardHelperProvider = DoubleCheck.provider(loginInjectionModuleParam::provideLoginWizardHelper);
  }

  @Override
  public LoginWizardHelper getLoginWizardHelper() {
    return provideLoginWizardHelperProvider.get();
  }

  @Override
  public LoginModuleAdapter getLoginModuleAdapter() {
    return provideLoginModuleAdapterProvider.get();
  }

  public static final class Builder {
    private LoginInjectionModule loginInjectionModule;

    private Builder() {
    }

    public Builder loginInjectionModule(LoginInjectionModule loginInjectionModuleParam) {
      // A null module fails here with a NullPointerException, not later at build.
      this.loginInjectionModule = Preconditions.checkNotNull(loginInjectionModuleParam);
      return this;
    }

    public LoginInjectionComponent build() {
      // Calling build without setting the module throws IllegalStateException.
      Preconditions.checkBuilderRequirement(loginInjectionModule, LoginInjectionModule.class);
      return new DaggerLoginInjectionComponent(loginInjectionModule);
    }
  }
}
