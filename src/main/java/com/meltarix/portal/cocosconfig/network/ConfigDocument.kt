package com.meltarix.portal.cocosconfig.network

/**
 * The app's remote config document.
 */
data class ConfigDocument(
    val appMon: AppMon? = null,
    val clientConfirmationPrompt: ClientConfirmationPrompt = ClientConfirmationPrompt(),
    val loginWizard: LoginWizard? = null,
) {
    data class AppMon(val enabled: Boolean? = null)

    /**
     * Timings of the client confirmation prompt, in seconds.
     */
    data class ClientConfirmationPrompt(
        val notificationExpirationSecs: Int = 300,
        val requestTimeoutSeconds: Int = 3,
        val promptFirstRetryDelaySecs: Int = 3,
        val promptSecondRetryDelaySecs: Int = 10,
        val promptThirdRetryDelaySecs: Int = 30,
    )

    /**
     * When the login wizard and its reminder show; timeouts in milliseconds.
     */
    data class LoginWizard(
        val reminderEnabled: Boolean,
        val wizardShownTimeout: Long,
        val reminderTimeout: Long,
        val wizardMaxShowCount: Int,
    )
}
