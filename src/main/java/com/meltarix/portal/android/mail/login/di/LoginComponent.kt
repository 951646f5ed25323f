package com.meltarix.portal.android.mail.login.di

import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper

/**
 * What the login module hands to the rest of the app.
 */
interface LoginComponent {
    /**
     * LoginInjectionComponent implements these through Dagger.
     */
    val loginWizardHelper: LoginWizardHelper
    val loginModuleAdapter: LoginModuleAdapter
}
