/*
 * Dagger generates DaggerSmadi2InjectionComponent from this, wiring Smadi2InjectionModule under
 * Smadi2Scope and fulfilling Smadi2Component.
 */
package com.meltarix.portal.android.mail.smadi2.di

import com.meltarix.portal.android.mail.smadi2.Smadi2Scope

import dagger.Component

@Component(modules = [Smadi2InjectionModule::class])
@Smadi2Scope
interface Smadi2InjectionComponent : Smadi2Component
