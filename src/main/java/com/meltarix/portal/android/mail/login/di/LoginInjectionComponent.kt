/*
 * Singleton-scoped component that exposes LoginComponent's members, built from
 * LoginInjectionModule.
 */
package com.meltarix.portal.android.mail.login.di

import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [LoginInjectionModule::class])
interface LoginInjectionComponent : LoginComponent
