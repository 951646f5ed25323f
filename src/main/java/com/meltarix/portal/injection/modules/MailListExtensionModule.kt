/*
 * Contributes one MailListConnector per special folder into a Dagger map keyed by folder type int.
 * A consumer that injects Map<Int, MailListConnector> can then pick the getter, deletion handler,
 * observer and click executor for the folder being shown. Drafts and outbox are the two entries
 * here, and both offer only delete and select-all.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.ui.maillist.MailListAction
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftFolderObserver
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftListItemClickExecutor
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftsDeletionActionHandler
import com.meltarix.portal.ui.maillist.moduleconnector.drafts.DraftsGetter
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxDeletionActionHandler
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxFolderObserver
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxGetter
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxListItemClickExecutor
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntKey
import dagger.multibindings.IntoMap

@Module
internal class MailListExtensionModule {

    @Provides
    @IntKey(FolderTypes.FOLDER_TYPE_DRAFTS)
    @IntoMap
    fun provideDraftsFolderConnector(
        draftsGetter: DraftsGetter,
        draftsDeletionActionHandler: DraftsDeletionActionHandler,
        draftFolderObserver: DraftFolderObserver,
        draftItemClickExecutor: DraftListItemClickExecutor,
    ): MailListConnector {
        // The arguments are positional, so their order must match MailListConnector's: getter,
        // delete action, supported actions, observer, click executor.
        return MailListConnector(
            draftsGetter,
            draftsDeletionActionHandler,
            listOf(
                MailListAction.DELETE,
                MailListAction.SELECT_ALL,
            ),
            draftFolderObserver,
            draftItemClickExecutor,
        )
    }

    /**
     * Same shape as the drafts connector, stored under FOLDER_TYPE_OUTBOX with the outbox
     * collaborators.
     */
    @Provides
    @IntKey(FolderTypes.FOLDER_TYPE_OUTBOX)
    @IntoMap
    fun provideOutboxFolderConnector(
        outboxGetter: OutboxGetter,
        outboxDeletionActionHandler: OutboxDeletionActionHandler,
        outboxFolderObserver: OutboxFolderObserver,
        outboxItemClickExecutor: OutboxListItemClickExecutor,
    ): MailListConnector {
        return MailListConnector(
            outboxGetter,
            outboxDeletionActionHandler,
            listOf(
                MailListAction.DELETE,
                MailListAction.SELECT_ALL,
            ),
            outboxFolderObserver,
            outboxItemClickExecutor,
        )
    }
}
