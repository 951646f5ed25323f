/*
 * Exposes the module adapter to consumers without revealing the Dagger component type.
 */
package com.meltarix.portal.android.mail.smadi2.di

import com.meltarix.portal.android.mail.smadi2.Smadi2ModuleAdapter

interface Smadi2Component {
    fun provideModuleAdapter(): Smadi2ModuleAdapter
}
