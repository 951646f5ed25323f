/*
 * Builds the Smadi2 injection graph from one required Smadi2InjectionModule and exposes its module
 * adapter. Callers must go through builder(), supply a non-null module and call build(), after
 * which provideModuleAdapter() returns one cached adapter per component.
 */
package com.meltarix.portal.android.mail.smadi2.di;

import com.meltarix.portal.android.mail.smadi2.Smadi2ModuleAdapter;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class DaggerSmadi2InjectionComponent implements Smadi2InjectionComponent {
  private Provider<Smadi2ModuleAdapter> getModuleAdapterProvider;

  private DaggerSmadi2InjectionComponent(Smadi2InjectionModule smadi2InjectionModuleParam) {

    initialize(smadi2InjectionModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Smadi2InjectionModule smadi2InjectionModuleParam) {
    // DoubleCheck keeps the first result and guards creation with a lock, so the module's
    // getModuleAdapter() runs at most once per component, even with concurrent callers.
    this.getModuleAdapterProvider = DoubleCheck.provider(Smadi2InjectionModule_GetModuleAdapterFactory.create(smadi2InjectionModuleParam));
  }

  @Override
  public Smadi2ModuleAdapter provideModuleAdapter() {
    return getModuleAdapterProvider.get();
  }

  public static final class Builder {
    private Smadi2InjectionModule smadi2InjectionModule;

    private Builder() {
    }

    public Builder smadi2InjectionModule(Smadi2InjectionModule smadi2InjectionModuleParam) {
      this.smadi2InjectionModule = Preconditions.checkNotNull(smadi2InjectionModuleParam);
      return this;
    }

    public Smadi2InjectionComponent build() {
      // Throws IllegalStateException when smadi2InjectionModule(...) was never called; the setter
      // itself rejects null.
      Preconditions.checkBuilderRequirement(smadi2InjectionModule, Smadi2InjectionModule.class);
      return new DaggerSmadi2InjectionComponent(smadi2InjectionModule);
    }
  }
}
