/*
 * Exposes the draft operation enqueuer and the draft repo held by DraftSyncModule to this graph.
 * The providers have no scope, so each injection reads those static values again.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.draftsync.DraftSyncModule
import com.meltarix.portal.android.mail.draftsync.operationqueue.DraftOperationEnqueuer
import dagger.Module
import dagger.Provides

@Module
internal class DraftSyncDaggerModule {

    @Provides
    fun provideDraftSyncEnqueuer(): DraftOperationEnqueuer {
        return DraftSyncModule.draftSyncOperationEnqueuer
    }

    @Provides
    fun provideDraftRepo(): DraftRepo {
        return DraftSyncModule.draftSyncComponent.draftRepo
    }
}
