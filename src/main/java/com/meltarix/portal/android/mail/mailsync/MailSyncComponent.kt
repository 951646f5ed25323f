/*
 * Builds the mail sync objects once per component, all sharing one lazily resolved mail database.
 * Properties are set in declaration order, so each one can use those declared above it. Building
 * smartFolderSync reads virtualFolderRepository and calls database.get(), so the database is
 * resolved while the component is being constructed.
 */
package com.meltarix.portal.android.mail.mailsync

import android.content.Context
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.mailsync.data.MailSyncRepository
import com.meltarix.portal.android.mail.mailsync.network.DownloadSmartFolderMessagesHeadersCommand
import com.meltarix.portal.android.mail.mailsync.network.GetSmartFolderMessageIdsCommand
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation
import com.meltarix.portal.android.mail.mailsync.operation.RestMessageHeaderPersister
import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.mailsync.sync.FolderSync
import com.meltarix.portal.android.mail.mailsync.sync.SmartFolderSync
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.core.restmail.sync.SyncChangeSetCalculator
import com.meltarix.portal.injection.ComponentProvider
import dagger.Lazy

/**
 * What the mail sync module hands out: the folder listing, the virtual folders' sync and the
 * persister of synced headers, all on the app's mail database.
 */
class MailSyncComponent internal constructor(context: Context, val mailSyncModuleAdapter: MailSyncModuleAdapter) {

    /**
     * The lambda has no cache of its own: each get() asks the application component for the
     * database again.
     */
    private val database = Lazy<MailDatabase> { ComponentProvider.getApplicationComponent().getMailDatabase() }

    /**
     * Declared before the persister and the folder sync because both receive it.
     */
    val mailSyncRepository = MailSyncRepository(database)

    /**
     * Declared lazy, but the smartFolderSync initializer below reads it, so it is created during
     * construction.
     */
    val virtualFolderRepository by lazy { VirtualFolderRepository(database.get()) }

    /**
     * Shares the repository above and the same lazy database handle.
     */
    val restMessageHeaderPersister = RestMessageHeaderPersister(context, mailSyncRepository, database, mailSyncModuleAdapter)

    val listSmartFolderOperation = ListSmartFolderOperation(mailSyncModuleAdapter, database)

    /**
     * Built with the component, so its collector of sync runs listens before the first run comes.
     */
    val smartFolderSync: FolderSync =
        SmartFolderSync.create(
            context,
            mailSyncRepository,
            SyncChangeSetCalculator(database.get()),
            TrackingModule.getTrackingComponent().tracker,
            virtualFolderRepository,
            restMessageHeaderPersister,
            mailSyncModuleAdapter,
            DownloadSmartFolderMessagesHeadersCommand(mailSyncModuleAdapter),
            GetSmartFolderMessageIdsCommand(mailSyncModuleAdapter),
        )
}
