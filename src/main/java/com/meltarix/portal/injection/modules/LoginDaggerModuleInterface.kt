package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper
import com.meltarix.portal.authentication.login.SyncContactsUseCase

/**
 * The login bindings the app's graph takes from the login and authentication modules.
 */
interface LoginDaggerModuleInterface {
    /**
     * No parameters: the implementing module builds both from its own graph.
     */
    fun provideLoginWizardHelper(): LoginWizardHelper

    fun provideSyncContactsUseCase(): SyncContactsUseCase
}
