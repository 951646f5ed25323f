/*
 * Pulls the login wizard helper and the login and contact-sync use cases from the static
 * LoginModule and AuthenticationModule components into this graph, without scope. Two of the
 * providers override LoginDaggerModuleInterface members.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper
import com.meltarix.portal.authentication.AuthenticationModule
import com.meltarix.portal.authentication.login.LoginUseCase
import com.meltarix.portal.authentication.login.SyncContactsUseCase
import dagger.Module
import dagger.Provides

@Module
internal class LoginDaggerModule : LoginDaggerModuleInterface {

    @Provides
    override fun provideLoginWizardHelper(): LoginWizardHelper {
        return LoginModule.getLoginComponent().loginWizardHelper
    }

    @Provides
    override fun provideSyncContactsUseCase(): SyncContactsUseCase {
        return AuthenticationModule.getAuthenticationComponent().provideSyncContactsUseCase()
    }

    /**
     * Unlike the two providers above, this one is not an override of the interface.
     */
    @Provides
    fun provideLoginUseCase(): LoginUseCase {
        return AuthenticationModule.getAuthenticationComponent().provideLoginUseCase()
    }
}
