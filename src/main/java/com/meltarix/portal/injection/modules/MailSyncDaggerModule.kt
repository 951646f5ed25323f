/*
 * Exposes the list-smart-folder operation and the module adapter from the static MailSyncModule
 * component to this graph.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.MailSyncModuleAdapter
import com.meltarix.portal.android.mail.mailsync.operation.ListSmartFolderOperation
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
internal class MailSyncDaggerModule {

    @Provides
    fun provideListSmartFolderOperation(): ListSmartFolderOperation {
        return MailSyncModule.mailSyncComponent.listSmartFolderOperation
    }

    @Provides
    @Reusable
    fun provideMailSyncModuleAdapter(): MailSyncModuleAdapter {
        return MailSyncModule.mailSyncComponent.mailSyncModuleAdapter
    }
}
