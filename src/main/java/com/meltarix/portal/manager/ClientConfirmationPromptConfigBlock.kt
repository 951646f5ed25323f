/*
 * Saves the client confirmation prompt timings from a configuration document as whole seconds in
 * shared preferences and returns them as Durations. persistConfiguration writes all five values
 * and commits them together, and each getter falls back to its own constant for a key never
 * stored. The retry getter builds a four-entry delay list whose first entry is always zero,
 * followed by the three stored delays.
 */
package com.meltarix.portal.manager

import android.content.SharedPreferences
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import dagger.Lazy
import dagger.Reusable
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import timber.log.Timber

@Reusable
class ClientConfirmationPromptConfigBlock(val preferences: Lazy<SharedPreferences>) :
    ConfigBlock<ConfigDocument> {
    override fun postConfigHook() {}

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // The section is read without a null check, so the document type must always supply it.
        val prompt = configDocument.clientConfirmationPrompt
        Timber.d("Got information about client confirmation request timeout: %s", prompt.toString())
        val editor = preferences.get().edit()
        editor.putInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_NOTIFICATION_EXPIRATION,
            prompt.notificationExpirationSecs
        )
        editor.putInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_REQUEST_TIMEOUT,
            prompt.requestTimeoutSeconds
        )
        editor.putInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_FIRST,
            prompt.promptFirstRetryDelaySecs
        )
        editor.putInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_SECOND,
            prompt.promptSecondRetryDelaySecs
        )
        editor.putInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_THIRD,
            prompt.promptThirdRetryDelaySecs
        )
        // commit makes all five values visible to the getters together before this method returns.
        editor.commit()
    }

    /**
     * The stored seconds become a Duration; with nothing stored, the default gives 3 seconds.
     */
    fun getClientConfirmationPromptRequestTimeout(): Duration {
        return preferences.get().getInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_REQUEST_TIMEOUT,
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_REQUEST_TIMEOUT_DEFAULT
        ).toDuration(DurationUnit.SECONDS)
    }

    /**
     * The default is 300 seconds, that is 5 minutes.
     */
    fun getClientConfirmationPromptNotificationExpiration(): Duration {
        return preferences.get().getInt(
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_NOTIFICATION_EXPIRATION,
            SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_NOTIFICATION_EXPIRATION_DEFAULT
        ).toDuration(DurationUnit.SECONDS)
    }

    /**
     * Returns four delays, the first always zero; with nothing stored the list is [0s, 3s, 10s,
     * 30s], and a stored first retry of 5 gives [0s, 5s, 10s, 30s].
     */
    fun getClientConfirmationPromptRetry(): List<Duration> {
        return listOf(
            0.toDuration(DurationUnit.SECONDS),
            preferences.get().getInt(
                SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_FIRST,
                SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_FIRST_DEFAULT
            ).toDuration(DurationUnit.SECONDS),
            preferences.get().getInt(
                SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_SECOND,
                SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_SECOND_DEFAULT
            ).toDuration(DurationUnit.SECONDS),
            preferences.get().getInt(
                SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_THIRD,
                SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_THIRD_DEFAULT
            ).toDuration(DurationUnit.SECONDS)
        )
    }

    /**
     * Keys and their default values in seconds; each getter reads a key together with its matching
     * default.
     */
    companion object {
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_REQUEST_TIMEOUT =
            "client_confirmation.prompt.request.timeout"
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_NOTIFICATION_EXPIRATION =
            "client_confirmation.prompt.error.notification"
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_FIRST =
            "client_confirmation.prompt.error.retry.first"
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_SECOND =
            "client_confirmation.prompt.error.retry.second"
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_THIRD =
            "client_confirmation.prompt.error.retry.third"
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_REQUEST_TIMEOUT_DEFAULT = 3
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_NOTIFICATION_EXPIRATION_DEFAULT = 300
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_FIRST_DEFAULT = 3
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_SECOND_DEFAULT = 10
        private const val SETTING_CLIENT_CONFIRMATION_PROMPT_DEFAULT_RETRY_THIRD_DEFAULT = 30
    }
}
