/*
 * Keeps a single process-wide Dagger component for the smadi2 code, built from a Context and a
 * Smadi2ModuleAdapter. init must run before either getter is called. Both getters return the same
 * instance, one typed as the narrower Smadi2Component.
 */
package com.meltarix.portal.android.mail.smadi2

import android.content.Context

import com.meltarix.portal.android.mail.smadi2.di.DaggerSmadi2InjectionComponent
import com.meltarix.portal.android.mail.smadi2.di.Smadi2Component
import com.meltarix.portal.android.mail.smadi2.di.Smadi2InjectionComponent
import com.meltarix.portal.android.mail.smadi2.di.Smadi2InjectionModule

object Smadi2Module {

    /**
     * Because this is lateinit, reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var smadi2InjectionComponent: Smadi2InjectionComponent

    @JvmStatic
    fun init(context: Context, adapter: Smadi2ModuleAdapter) {
        // Calling init again replaces the component, so scoped objects from the earlier graph are
        // not shared with later callers.
        smadi2InjectionComponent = DaggerSmadi2InjectionComponent
            .builder()
            .smadi2InjectionModule(Smadi2InjectionModule(context, adapter))
            .build()
    }

    @JvmStatic
    fun getSmadi2InjectionComponent(): Smadi2InjectionComponent {
        return smadi2InjectionComponent
    }

    @JvmStatic
    fun getComponent(): Smadi2Component {
        return smadi2InjectionComponent
    }
}
