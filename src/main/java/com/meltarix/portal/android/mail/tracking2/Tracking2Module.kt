/*
 * Holds the Tracking2 dependency graph. init builds it through Dagger's builder from a
 * Tracking2InjectionModule that wraps the given context and adapter, and later code reads
 * tracking2Component. Reading it before init throws UninitializedPropertyAccessException, and each
 * init call replaces the graph.
 */
package com.meltarix.portal.android.mail.tracking2

import android.content.Context
import com.meltarix.portal.android.mail.tracking2.di.DaggerTracking2InjectionComponent
import com.meltarix.portal.android.mail.tracking2.di.Tracking2InjectionComponent
import com.meltarix.portal.android.mail.tracking2.di.Tracking2InjectionModule

/**
 * Tracking2 module entry point. init must run before [tracking2Component] is read.
 */
object Tracking2Module {

    lateinit var tracking2Component: Tracking2InjectionComponent
        private set

    @JvmStatic
    fun init(context: Context, adapter: Tracking2ModuleAdapter) {
        tracking2Component = DaggerTracking2InjectionComponent.builder()
            .tracking2InjectionModule(Tracking2InjectionModule(context, adapter))
            .build()
    }
}
