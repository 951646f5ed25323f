package com.meltarix.portal.injection

/**
 * Holds the app-wide [ApplicationComponent] that MailApplication creates at start.
 */
object ComponentProvider {

    /**
     * Reading it before setApplicationComponent throws UninitializedPropertyAccessException.
     */
    private lateinit var applicationComponent: ApplicationComponent

    @JvmStatic
    fun getApplicationComponent(): ApplicationComponent = applicationComponent

    @JvmStatic
    fun setApplicationComponent(component: ApplicationComponent) {
        // A later call replaces the component for every caller.
        applicationComponent = component
    }
}
