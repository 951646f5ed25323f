/*
 * Builds the security verification graph once in init and keeps it in a lateinit field.
 * getComponent before init throws UninitializedPropertyAccessException. A second init replaces the
 * component with a freshly built one.
 */
package com.meltarix.portal.android.securityverification

import android.content.Context
import com.meltarix.portal.android.mail.tracking.helper.TimeProvider
import com.meltarix.portal.android.securityverification.notification.data.SecurityNotificationRepository
import com.meltarix.portal.android.securityverification.unverifiedlogin.UnverifiedLoginObligationFetcher
import com.meltarix.portal.android.securityverification.unverifiedlogin.UnverifiedLoginUseCase
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Security verification module entry point. init must run before [getComponent].
 */
object SecurityVerificationModule {

    private lateinit var component: SecurityVerificationComponent

    @JvmStatic
    fun init(context: Context, adapter: SecurityVerificationModuleAdapter, backgroundDispatcher: CoroutineDispatcher) {
        // The same repository instance goes into both the use case and the component, so they
        // share one store.
        val repository = SecurityNotificationRepository(context)
        // The fetcher gets backgroundDispatcher, on which its blocking HTTP calls run.
        component = SecurityVerificationComponent(
            unverifiedLoginUseCase = UnverifiedLoginUseCase(
                moduleAdapter = adapter,
                accountManager = adapter.accountManager,
                repository = repository,
                obligationFetcher = UnverifiedLoginObligationFetcher(adapter, backgroundDispatcher),
                timeProvider = TimeProvider(),
            ),
            securityNotificationRepository = repository,
        )
    }

    @JvmStatic
    fun getComponent(): SecurityVerificationComponent = component
}
