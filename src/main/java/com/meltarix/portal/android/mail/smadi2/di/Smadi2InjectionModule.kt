/*
 * Supplies the dependency graph with the Context and adapter that are passed in when the module is
 * constructed.
 */
package com.meltarix.portal.android.mail.smadi2.di

import android.content.Context

import com.meltarix.portal.android.mail.smadi2.Smadi2ModuleAdapter
import com.meltarix.portal.android.mail.smadi2.Smadi2Scope

import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class Smadi2InjectionModule(
    private val appContext: Context,
    private val moduleAdapter: Smadi2ModuleAdapter
) {

    @Provides
    @Reusable
    fun provideAppContext(): Context {
        return appContext
    }

    /**
     * Scoped to Smadi2Scope, so the component hands out one adapter for its lifetime, which is
     * always the object passed to the constructor.
     */
    @Provides
    @Smadi2Scope
    fun getModuleAdapter(): Smadi2ModuleAdapter {
        return moduleAdapter
    }
}
