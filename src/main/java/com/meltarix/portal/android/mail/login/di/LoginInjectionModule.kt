/*
 * Supplies the login component's bindings. The context, the module adapter and both trackers are
 * the objects given to the constructor, returned unchanged on each call; only the wizard helper is
 * created here.
 */
package com.meltarix.portal.android.mail.login.di

import android.content.Context
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.view.wizard.LoginWizardHelper
import com.meltarix.portal.android.mail.tracking.ReachTracker
import com.meltarix.portal.android.mail.tracking.Tracker
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class LoginInjectionModule(
    private val context: Context,
    private val loginModuleAdapter: LoginModuleAdapter,
    private val reachTracker: ReachTracker,
    private val tracker: Tracker,
) {
    @Provides
    fun provideContext(): Context = context

    @Provides
    fun provideLoginModuleAdapter(): LoginModuleAdapter = loginModuleAdapter

    @Provides
    fun provideReachTracker(): ReachTracker = reachTracker

    @Provides
    fun provideTracker(): Tracker = tracker

    /**
     * Its scope matches the component's, so each component creates one helper and then reuses it.
     */
    @Provides
    @Singleton
    fun provideLoginWizardHelper(): LoginWizardHelper = LoginWizardHelper()
}
