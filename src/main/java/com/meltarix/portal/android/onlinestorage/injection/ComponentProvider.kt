package com.meltarix.portal.android.onlinestorage.injection

/**
 * Holds the online storage's [OnlineStorageComponent] that MailApplication creates at start.
 */
object ComponentProvider {

    /**
     * Reading this before setApplicationComponent has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applicationComponent: OnlineStorageComponent

    @JvmStatic
    fun getApplicationComponent(): OnlineStorageComponent = applicationComponent

    @JvmStatic
    fun setApplicationComponent(component: OnlineStorageComponent) {
        applicationComponent = component
    }
}
