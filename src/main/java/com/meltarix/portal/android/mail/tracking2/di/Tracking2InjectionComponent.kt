/*
 * The entry points into the Tracking2 graph: the module adapter, the Collector built from storage,
 * enrichers and adapter, and the set of payload enrichers the Collector enriches events with.
 */
package com.meltarix.portal.android.mail.tracking2.di

import com.meltarix.portal.android.mail.tracking2.Collector
import com.meltarix.portal.android.mail.tracking2.PayloadEnricher
import com.meltarix.portal.android.mail.tracking2.Tracking2ModuleAdapter

/**
 * What the Tracking2 module hands out.
 */
interface Tracking2InjectionComponent {
    fun provideModuleAdapter(): Tracking2ModuleAdapter

    fun provideCollector(): Collector

    fun getEnricherSet(): Set<PayloadEnricher>
}
