/*
 * Exposes the delete-draft dialog preferences and the identity repo from
 * ComposeModule.composeComponent to this graph. The providers have no scope, so each injection
 * asks that component again.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.compose.ComposeModule
import com.meltarix.portal.android.mail.compose.identities.IdentityRepo
import com.meltarix.portal.android.mail.compose.ui.dialog.DeleteDraftDialogPreferences
import dagger.Module
import dagger.Provides

@Module
internal class ComposeDaggerModule {

    @Provides
    fun deleteDraftDialogPreferences(): DeleteDraftDialogPreferences {
        return ComposeModule.composeComponent.deleteDraftDialogPreferences()
    }

    @Provides
    fun provideIdentityRepo(): IdentityRepo {
        return ComposeModule.composeComponent.provideIdentityRepo()
    }
}
