package com.meltarix.portal.android.securityverification

import com.meltarix.portal.android.securityverification.notification.data.SecurityNotificationRepository
import com.meltarix.portal.android.securityverification.unverifiedlogin.UnverifiedLoginUseCase

/**
 * What the security verification module hands to the app.
 */
class SecurityVerificationComponent(
    val unverifiedLoginUseCase: UnverifiedLoginUseCase,
    val securityNotificationRepository: SecurityNotificationRepository,
)
