package com.meltarix.portal.android.mail.login

import android.content.Context
import com.meltarix.portal.android.mail.login.di.DaggerLoginInjectionComponent
import com.meltarix.portal.android.mail.login.di.LoginComponent
import com.meltarix.portal.android.mail.login.di.LoginInjectionComponent
import com.meltarix.portal.android.mail.login.di.LoginInjectionModule
import com.meltarix.portal.android.mail.tracking.TrackingModule
import kotlin.jvm.JvmStatic

/**
 * Login module (DI & initializing) entry point.
 */
object LoginModule {

    /**
     * Set only by init; reading it through the getters before init has run throws
     * UninitializedPropertyAccessException, so init must run before any login dependency is
     * requested.
     */
    private lateinit var loginInjectionComponent: LoginInjectionComponent

    /**
     * Initializes the login injection module
     *
     *
     * It uses a base of [TrackingModule] to get [TrackingComponent] which satisfies some of its component
     * dependencies (the reach tracker and the tracker).
     *
     *
     * Subsequently [LoginInjectionModule] is also constructed for its parent modules.
     */
    @JvmStatic
    public fun init(context: Context, loginModuleAdapter: LoginModuleAdapter) {
        // TrackingModule must already be set up here, since its component supplies the reach
        // tracker and tracker passed into LoginInjectionModule.
        val trackingComponent = TrackingModule.getTrackingComponent()
        // Calling init again replaces the component, and anything already injected keeps the old
        // graph.
        loginInjectionComponent = DaggerLoginInjectionComponent.builder()
                .loginInjectionModule(
                        LoginInjectionModule(context, loginModuleAdapter, trackingComponent.reachTracker, trackingComponent.tracker)
                )
                .build()
    }

    /**
     * Returns the [LoginInjectionComponent]
     */
    @JvmStatic
    public fun getLoginInjectionComponent() = loginInjectionComponent

    /**
     * Lets callers check for the lateinit component without triggering the uninitialized-property
     * exception.
     */
    internal val loginInjectionComponentReady
        get() = ::loginInjectionComponent.isInitialized

    /**
     * Returns the [LoginInjectionComponent]'s child [LoginComponent]
     */
    @JvmStatic
    public fun getLoginComponent(): LoginComponent = loginInjectionComponent
}
