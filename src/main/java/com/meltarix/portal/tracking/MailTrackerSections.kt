/*
 * Holds the app's tracking event definitions as fields of a companion object. With @JvmField, Java
 * callers read them as plain static fields. The four sync failure sections are the mail sync
 * module's own objects, shown again under the names the app uses, so both sides report the same
 * events. The rest are TrackerSection values built from fixed event keys.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE as MODULE_DOWNLOAD_MISSING_MAILS_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_FAILURE as MODULE_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_INTERNAL_FAILURE as MODULE_INTERNAL_FAILURE
import com.meltarix.portal.android.mail.mailsync.tracking.MAILSYNC_LOAD_MORE_FAILURE as MODULE_LOAD_MORE_FAILURE
import com.meltarix.portal.android.mail.tracking.TrackerSection

/**
 * Event definitions of the app's mail screens and syncs; the sync's are the mail sync module's.
 */
open class MailTrackerSections {
    companion object {

        /**
         * The imports are aliased with a MODULE_ prefix so these fields can keep the same names
         * without clashing with them.
         */
        @JvmField
        val MAILSYNC_FAILURE = MODULE_FAILURE

        @JvmField
        val MAILSYNC_INTERNAL_FAILURE = MODULE_INTERNAL_FAILURE

        @JvmField
        val MAILSYNC_LOAD_MORE_FAILURE = MODULE_LOAD_MORE_FAILURE

        @JvmField
        val MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE = MODULE_DOWNLOAD_MISSING_MAILS_FAILURE

        // A tab tapped, and a tab shown.
        @JvmField
        val HOSTACTIVITY_TAB_CLICK_MAIL = TrackerSection("click.hostactivity.tab.mail")

        /**
         * Click keys start with "click." and the shown-tab keys start with "event." and end in
         * ".selected", one of each per tab: mail, file and news.
         */
        @JvmField
        val HOSTACTIVITY_TAB_CLICK_FILE = TrackerSection("click.hostactivity.tab.file")

        @JvmField
        val HOSTACTIVITY_TAB_CLICK_NEWS = TrackerSection("click.hostactivity.tab.news")

        @JvmField
        val HOSTACTIVITY_TAB_SELECTED_MAIL = TrackerSection("event.hostactivity.tab.mail.selected")

        @JvmField
        val HOSTACTIVITY_TAB_SELECTED_FILE = TrackerSection("event.hostactivity.tab.file.selected")

        @JvmField
        val HOSTACTIVITY_TAB_SELECTED_NEWS = TrackerSection("event.hostactivity.tab.news.selected")

        /**
         * Key for the smart inbox onboarding entry of the navigation drawer being viewed.
         */
        @JvmField
        val SMART_INBOX_ONBOARDING_DRAWER_ENTRY_VIEW = TrackerSection("event.smartinbox.onboarding.navdrawer.view")
    }
}
