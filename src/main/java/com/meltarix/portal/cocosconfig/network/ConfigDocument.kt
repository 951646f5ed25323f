package com.meltarix.portal.cocosconfig.network

/**
 * The app's remote config document. A section the server leaves out is null; each config block
 * decides what a missing section means for its stored values.
 */
data class ConfigDocument(
    val appMon: AppMon? = null,
    val clientConfirmationPrompt: ClientConfirmationPrompt = ClientConfirmationPrompt(),
    val loginWizard: LoginWizard? = null,
    val calDav: CalDav? = null,
    val analytics: Analytics? = null,
    val news: News? = null,
    val netId: NetId? = null,
    val advertisement: Advertisement? = null,
    val features: Features? = null,
    val rating: Rating? = null,
    val tracking2: Tracking2? = null,
) {
    /**
     * clientConfirmationPrompt is the one section that is never null. Left out, it takes its
     * defaults: a 300 s expiry, a 3 s request timeout, and retries after 3, 10 and 30 s.
     */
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

    /**
     * As with AppMon, a nullable enabled keeps an absent value apart from an explicit false.
     */
    data class CalDav(val enabled: Boolean? = null)

    /**
     * Both trackings stay off unless the server turns them on.
     */
    data class Analytics(
        val screenTimeTrackingEnabled: Boolean = false,
        val mailSyncErrorTrackingEnabled: Boolean = false,
    )

    /**
     * Nullable, so leaving allowNewWindows out differs from sending false.
     */
    data class News(val allowNewWindows: Boolean? = null)

    /**
     * The NetId login texts.
     */
    data class NetId(
        val softLoginHeadline: String? = null,
        val softLoginText: String? = null,
        val hardLoginHeadline: String? = null,
        val hardLoginText: String? = null,
    )

    /**
     * Each part defaults to its all-off form, so a partial advertisement section still
     * deserialises. InboxAd defaults: 86400000 ms is 24 hours for delete and refresh, and 900000
     * ms is 15 minutes for the mail-list insert.
     */
    data class Advertisement(
        val banner: Banner = Banner(),
        val inboxAd: InboxAd = InboxAd(),
        val interstitial: Interstitial = Interstitial(),
    ) {
        data class Banner(val messageListEnabled: Boolean = false)

        /**
         * Inbox ads; timeouts in milliseconds, smart categories comma-separated.
         */
        data class InboxAd(
            val enabled: Boolean = false,
            val googleInboxAdEnabled: Boolean = false,
            val enabledSmartCategories: String = "",
            val criteoInboxAdJson: CriteoInboxAd? = null,
            val deleteWhenResponseIsEmptyList: Boolean = true,
            val deleteTimeout: Long = 86400000L,
            val refreshTimeout: Long = 86400000L,
            val mailListInsertTimeout: Long = 900000L,
            val maxNumberOfMultiTrackingUrls: Int = 10,
            val fetchAdsOnEnteringSmartCategory: Boolean = false,
        )

        /**
         * Reached only through InboxAd.criteoInboxAdJson, which is null when the server leaves it
         * out.
         */
        data class CriteoInboxAd(
            val criteoInboxAdEnabled: Boolean = false,
            val criteoPreBidEnabled: Boolean = false,
            val criteoPublisherId: String? = null,
        )

        /**
         * Only source is nullable; the other fields have defaults, so an interstitial sending just
         * enabled still deserialises.
         */
        data class Interstitial(
            val enabled: Boolean = false,
            val source: String? = null,
            val frequency: Int = 2,
            val frequencyPeriod: Int = 168,
        )
    }

    /**
     * The feature flags; a flag the server leaves out is off.
     */
    data class Features(
        val attachmentPreview: Boolean = false,
        val postAviseEnabled: Boolean = false,
        val highlightModule: Boolean = false,
        val breakingNewsAlwaysSubscribed: Boolean = false,
        val pdfAttachmentPreview: Boolean = false,
        val oneInbox: Boolean = false,
        val iapUpselling: Boolean = false,
        val iapFacadeService: Boolean = false,
        val forceAppUpdate: Boolean = false,
        val smartFolderApi: Boolean = false,
        val netId: Boolean = false,
        val oneInboxRampUp: Boolean = false,
        val trafficControlEnabled: Boolean = false,
        val fullTextSearchEnabled: Boolean = false,
        val loginVerificationEnabled: Boolean = false,
        val loginVerificationPromptEnabled: Boolean = false,
    )

    /**
     * How the app asks for a rating: [type] "inApp" asks through the in-app review flow.
     */
    data class Rating(val type: String? = null)

    /**
     * The Tracking2 event pipeline; intervals in seconds, the expiry threshold in minutes.
     */
    data class Tracking2(
        val enabled: Boolean = false,
        val maxEventsCountToStore: Int = 1000,
        val batchSize: Int = 100,
        val expireThresholdInMinutes: Int = 10080,
        val sendIntervalInSeconds: Int = 300,
        val visitIntervalInSeconds: Int = 1800,
    )
}
