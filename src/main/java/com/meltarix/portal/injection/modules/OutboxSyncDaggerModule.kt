/*
 * Forwards three objects held by OutboxSyncModule.outboxSyncComponent into this graph: the outbox
 * repo, the mail-sent event dispatcher and the sync operation provider. The providers are
 * unscoped, so each injection reads the property from that component again, and any caching
 * depends on the component itself.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEventDispatcher
import com.meltarix.portal.android.mail.outboxsync.operation.OutboxSyncOperationProvider
import dagger.Module
import dagger.Provides

@Module
internal class OutboxSyncDaggerModule {

    @Provides
    fun provideOutboxRepo(): OutboxRepo {
        return OutboxSyncModule.outboxSyncComponent.outboxRepo
    }

    @Provides
    fun provideMailSentEventDispatcher(): MailSentEventDispatcher {
        return OutboxSyncModule.outboxSyncComponent.mailSentEventDispatcher
    }

    @Provides
    fun provideOutboxSyncOperationProvider(): OutboxSyncOperationProvider {
        return OutboxSyncModule.outboxSyncComponent.outboxSyncOperationProvider
    }
}
