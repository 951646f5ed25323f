package com.meltarix.portal.appmon

import com.meltarix.portal.android.lib.appmon.events.ErrorEventName
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import kotlin.jvm.JvmField

/**
 * Contains the mail specific AppMon related event names and AppMon events.
 */
class AppMonEvents {

    /**
     * Plain strings here are templates or names used directly; the typed names are passed to the
     * AppMon event API.
     */
    companion object {

        /**
         * Duration of how long an activity was visible in the foreground. The activity name is used in the event name.
         * Example for MainActivity: activity_screentime_MainActivity
         */
        const val ACTIVITY_TIME_SPENT = "activity_screentime_%s"

        /**
         * JvmField exposes these as static fields so Java callers can read them without the
         * Companion accessor.
         */
        @JvmField
        val HOST_ACTIVITY_RESUMED = MonitoringEventName("host_activity_resumed")

        /**
         * Represents the time between the creation of the ChoosePasswordProtectionActivity and the initialisation
         * of the PPP
         */
        const val PPP_DURATION_FROM_ACTIVITY_CREATE_TO_INIT_PPP = "ppp_duration_from_activity_create_to_ppp_init"

        /**
         * Represents the time between the resuming of the ChoosePasswordProtectionActivity and the initialisation
         * of the PPP
         */
        const val PPP_DURATION_FROM_ACTIVITY_RESUME_TO_INIT_PPP = "ppp_duration_from_activity_resume_to_ppp_init"

        /**
         * Represents the time between the successful creation of the PPP and the response of the open/close request
         */
        const val PPP_DURATION_FROM_INIT_TO_OPEN_CLOSE = "ppp_duration_from_init_to_open"

        /**
         * Represents the time between the creating of the ChoosePasswordProtectionActivity and
         * the response of the open/close request
         */
        const val PPP_DURATION_FROM_ACTIVITY_CREATE_TO_OPEN_CLOSE = "ppp_duration_from_activity_create_to_open"

        /**
         * Represents the time between the resuming of the ChoosePasswordProtectionActivity and
         * the response of the open/close request
         */
        const val PPP_DURATION_FROM_ACTIVITY_RESUME_TO_OPEN_CLOSE = "ppp_duration_from_activity_resume_to_open"

        /**
         * Represents the time between the successful checking of Interceptions for the PPP and the response
         * of the open/close request
         */
        const val PPP_DURATION_FROM_READY_TO_OPEN_CLOSE = "ppp_duration_from_ready_to_open"

        /**
         * Time between obtaining the access token for the PPP and the response of the open/close
         * request.
         */
        const val PPP_DURATION_FROM_ACCESS_TOKEN_TO_OPEN_CLOSE = "ppp_duration_from_at_to_open"

        /**
         * Represents the time between the creation of the ChoosePasswordProtectionActivity and when checking
         * of Interceptions for PPP returned.
         */
        const val PPP_DURATION_FROM_ACTIVITY_CREATE_TO_CHECK_INTERCEPTIONS =
            "ppp_duration_from_activity_create_to_check_interceptions"

        /**
         * An Error event represents an uncaught exception
         */
        @JvmField
        val UNCAUGHT_FATAL_EXCEPTION = ErrorEventName("uncaught_fatal_exception")

        /**
         * MONITORING event: number of config files downloaded
         */
        @JvmField
        val CONFIG_DOWNLOADED = MonitoringEventName("config_downloaded")

        /**
         * ERROR event: config file couldn't be downloaded
         */
        @JvmField
        val CONFIG_DOWNLOAD_FAILED = ErrorEventName("config_download_failed")

        /**
         * Events which identify the user which is locked
         */
        @JvmField
        val USER_LOCKED = MonitoringEventName("user_locked")

        /**
         * Events which identify the user which has entered the wrong password.
         */
        @JvmField
        val USER_PASSWORD_WRONG = MonitoringEventName("user_password_wrong")

        /**
         * Monitoring event sent when an inbox ad is hidden during a copy.
         */
        @JvmField
        val INBOX_AD_HIDDEN_WHILE_COPYING = MonitoringEventName("inbox_ad_hidden_while_copying")

        /**
         * Monitoring event sent when a hidden inbox ad is deleted during an update; the event
         * string uses the shorter iba form.
         */
        @JvmField
        val INBOX_AD_DELETED_HIDDEN_INBOX_AD_WHILE_UPDATING = MonitoringEventName("inbox_ad_deleted_hidden_iba_while_updating")

        /**
         * An Error event represents that the default browser does not present an app for URL handling.
         */
        @JvmField
        val POST_AVISE_BROWSER_NOT_FOUND = ErrorEventName("post_avise_browser_not_found")

        /**
         * A monitoring event for when the reduce requests header is received.
         */
        @JvmField
        val REDUCE_REQUESTS_HEADER_RECEIVED = MonitoringEventName("reduce_requests_header_received")

        /**
         * A monitoring event for when the block requests code is received.
         */
        @JvmField
        val BLOCK_REQUESTS_CODE_RECEIVED = MonitoringEventName("block_requests_header_received")

        /**
         * A monitoring event for when a burst traffic control response is received.
         */
        @JvmField
        val BURST_TRAFFIC_CONTROL_RESPONSE = MonitoringEventName("burst_traffic_control_response")

        /**
         * A monitoring event for when warn limit is reached .
         */
        @JvmField
        val REQUEST_DROP_WARN_LIMIT_REACHED = MonitoringEventName("request_drop_soft_traffic_control_limit_reached")

        /**
         * An error event for when a failure while fetching mail body
         */
        @JvmField
        val MAIL_DOWNLOAD_FAILED = ErrorEventName("mail_body_download_failed")

        /**
         * An error event for when a failure while inserting draft on submission
         */
        @JvmField
        val INSERTING_DRAFT_FAILED = ErrorEventName("mail_submission_insert_draft_failed")
    }
}
