/*
 * Holds the fixed set of tracking keys for the mail list, search, inbox ads, spotlights and
 * related prompts, each wrapped once in a shared TrackerSection so callers reuse one instance per
 * event instead of building strings. Everything lives in the companion object, so no instance of
 * the open class is ever needed to reach a key. Every section key is dotted text that begins with
 * event. or click., while the four LABEL_ strings are plain key=value text and not sections.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

open class MailListTrackerSections {
    companion object {

        /**
         * Compile-time String constants, so Java callers can use them wherever a constant
         * expression is required, such as switch cases.
         */
        const val LABEL_SOURCE_TNT = "source=tnt"
        const val LABEL_SOURCE_SEARCH = "source=search"
        const val LABEL_SOURCE_FULLTEXT_SEARCH = "source=FTS"
        /**
         * Ends with the separator and no value, so a caller has to append the folder name, for
         * example foldername= plus Inbox gives foldername=Inbox.
         */
        const val LABEL_FOLDER_NAME = "foldername="

        @JvmField
        val LOAD_MORE_MAILS_CLICKED = TrackerSection("event.maillist.loadmore.clicked")

        @JvmField
        val MAILLIST_DELETE_BY_SWIPE = TrackerSection("event.maillist.delete.swipe")

        @JvmField
        val MAILLIST_ATTACHMENT_CLICK = TrackerSection("click.maillist.attachment.preview.open")

        /**
         * The four bottom-teaser sections share one prefix and differ only in the last segment:
         * view, close, cancel and action.
         */
        @JvmField
        val BOTTOM_TEASER_UPSELL_VIEW = TrackerSection("event.maillist.bottomteaser.view")

        @JvmField
        val BOTTOM_TEASER_UPSELL_CLOSE = TrackerSection("event.maillist.bottomteaser.close")

        @JvmField
        val BOTTOM_TEASER_UPSELL_CANCEL = TrackerSection("event.maillist.bottomteaser.cancel")

        @JvmField
        val BOTTOM_TEASER_UPSELL_ACTION = TrackerSection("event.maillist.bottomteaser.action")

        /**
         * Counterpart of CRITEO_INBOX_AD_NO_FILL further down; the two no-fill keys differ only in
         * their ad-source segment.
         */
        @JvmField
        val PROGRAMMATIC_INBOX_AD_NO_FILL = TrackerSection("event.inboxad.google.nofill")

        @JvmField
        val SMART_INBOX_CATEGORY_NAVIGATION_OPENED = TrackerSection("click.smartinbox.category.inlinenav.open")

        @JvmField
        val SMART_INBOX_HEADER_VIEW = TrackerSection("event.smartinbox.header.view")

        @JvmField
        val SMART_INBOX_HEADER_LINK_CLICK = TrackerSection("click.smartinbox.header.link")

        @JvmField
        val SMART_INBOX_CATEGORY_NAVIGATION_CLOSED = TrackerSection("click.smartinbox.category.inlinenav.close")

        @JvmField
        val SMART_INBOX_CATEGORY_NAVIGATION_JUMP_TO_TOP =
            TrackerSection("click.smartinbox.category.inlinenav.jump")

        @JvmField
        val MAILLIST_START_IN_APP_REVIEW_FLOW = TrackerSection("event.mail.inappreview.launch")
        val MAILLIST_TOGGLE_STAR_INLINE = TrackerSection("event.maillist.toggle_star.inline")
        val MAILLIST_FOLDER_MANAGEMENT_CLICK = TrackerSection("event.maillist.foldermanagement.click")
        val MAILLIST_TRUSTED = TrackerSection("event.maillist.trusted")

        val PGA_MAILLIST = TrackerSection("event.maillist.mail.expose")
        val PGA_MAILLIST_DISCOUNT_OFFER_CLICKED = TrackerSection("click.maillist.mail.schemaorg.voucher.copy")

        @JvmField
        val OPEN_FILTER_MENU_EVENT = TrackerSection("event.maillist.filter.click")

        @JvmField
        val SELECT_ONEINBOX_EVENT = TrackerSection("click.maillist.oneinbox.enable")

        @JvmField
        val DESELECT_ONEINBOX_EVENT = TrackerSection("click.maillist.oneinbox.disable")

        /**
         * Each filter has its own select and deselect key (unread, attachments, favorites), so the
         * two toggle directions stay apart in reports.
         */
        @JvmField
        val SELECT_UNREAD_FILTER_EVENT = TrackerSection("event.maillist.filter.unread.select")

        @JvmField
        val DESELECT_UNREAD_FILTER_EVENT = TrackerSection("event.maillist.filter.unread.deselect")

        @JvmField
        val SELECT_ATTACHMENT_FILTER_EVENT = TrackerSection("event.maillist.filter.attachments.select")

        @JvmField
        val DESELECT_ATTACHMENT_FILTER_EVENT = TrackerSection("event.maillist.filter.attachments.deselect")

        @JvmField
        val SELECT_FAVORITES_FILTER_EVENT = TrackerSection("event.maillist.filter.favorite.select")

        @JvmField
        val DESELECT_FAVORITES_FILTER_EVENT = TrackerSection("event.maillist.filter.favorite.deselect")

        /**
         * Success and error keys share the maillist.mail.schemaorg.imageload prefix and differ
         * only in the final segment.
         */
        @JvmField
        val ALL_PGA_IMAGES_LOADED_EVENT = TrackerSection("event.maillist.mail.schemaorg.imageload.success")

        @JvmField
        val FAIL_PGA_IMAGES_LOAD_EVENT = TrackerSection("event.maillist.mail.schemaorg.imageload.error")

        @JvmField
        val MOVE_CLICK_TARGET_FOLDER = TrackerSection("click.mail.move.targetfolder.select")

        @JvmField
        val ACCESSIBILITY_USED = TrackerSection("event.accessibility.inuse")

        @JvmField
        val LOAD_MORE_MAILS_SCROLL = TrackerSection("event.maillist.loadmore.scrolling")

        /**
         * Dismissal has two keys, a plain dismiss and one with a trailing back segment, so the two
         * ways out of the spotlight can be told apart.
         */
        @JvmField
        val EXPAND_ICON_SPOTLIGHT_SHOWN_EVENT = TrackerSection("event.maillist.oneinbox.spotlight.triangle.view")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_DISMISSED_EVENT =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.dismiss")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_DISMISSED_BACK_EVENT =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.dismiss.back")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_EXPAND_EVENT = TrackerSection("click.maillist.oneinbox.spotlight.triangle.expand")

        @JvmField
        val EXPAND_ICON_SPOTLIGHT_COLLAPSE_EVENT =
            TrackerSection("click.maillist.oneinbox.spotlight.triangle.collapse")

        val TOGGLE_ONEINBOX_ENABLED_FROM_REMOTE_EVENT =
            TrackerSection("event.maillist.oneinbox.enable.fromRemoteSetting")

        val TOGGLE_ONEINBOX_DISABLED_FROM_REMOTE_EVENT =
            TrackerSection("event.maillist.oneinbox.disable.fromRemoteSetting")

        val CRITEO_INBOX_AD_NO_FILL = TrackerSection("event.inboxad.criteo.nofill")

        @JvmField
        val ADVERTISEMENT_SHOWN = TrackerSection("event.advertisement.shown")

        @JvmField
        val INTERSTITIAL_CLOSE = TrackerSection("event.interstitialad.close")

        @JvmField
        val MAILLIST_JUMP_BACK_FROM_MAILLIST = TrackerSection("event.jump.mailview.to.maillist")

        /**
         * The sections from here to the snackbar pair carry UPP in their names and keys; the
         * snackbar pair splits into view and click keys under one prefix.
         */
        @JvmField
        val ONEINBOX_ENABLED_BY_UPP_EVENT = TrackerSection("event.maillist.oneinbox.enable.fromUPPcallback")

        @JvmField
        val THREE_WAY_SPAM_REMOVAL_BY_UPP_EVENT = TrackerSection("event.uppcallback.3wsp")

        @JvmField
        val SPOTLIGHT_CANCELLED_BY_UPP_EVENT = TrackerSection("event.maillist.spotlight.cancel.fromUPPcallback")

        @JvmField
        val SMARTINBOX_PERMISSION_SNACKBAR_SHOWN_UPP_EVENT =
            TrackerSection("event.maillist.oneinbox.snackbar.fromUPPcallback.view")

        @JvmField
        val SMARTINBOX_PERMISSION_SNACKBAR_CLICKED_UPP_EVENT =
            TrackerSection("event.maillist.oneinbox.snackbar.fromUPPcallback.click")

        @JvmField
        val SEARCH_RESULTS_EVENT = TrackerSection("event.searchresults")

        @JvmField
        val SEARCH_RESULTS_COUNTER = TrackerSection("event.search.result.counter")

        @JvmField
        val AUTO_UPLOAD_PERMISSIONS_DIALOG_SHOWN =
            TrackerSection("event.maillist.autoupload.permission_reminder.view")
    }
}
