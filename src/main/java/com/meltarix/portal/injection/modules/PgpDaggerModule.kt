/*
 * Exposes the PGP communicator provider from PgpModule's static component to this graph, unscoped,
 * so each injection asks that component again.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.android.pgp.PgpModule
import com.meltarix.android.pgp.trinity.rest.PgpCommunicatorProvider
import dagger.Module
import dagger.Provides

@Module
internal class PgpDaggerModule {

    @Provides
    fun providePgpCommunicatorProvider(): PgpCommunicatorProvider {
        return PgpModule.pgpComponent.providePgpCommunicatorProvider()
    }
}
