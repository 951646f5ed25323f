package com.meltarix.portal.android.mail.mailsync.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/** A folder sync failed. */
@JvmField
val MAILSYNC_FAILURE = TrackerSection("event.mailsync.failure")

/** A folder sync failed inside the app. */
@JvmField
val MAILSYNC_INTERNAL_FAILURE = TrackerSection("event.mailsync.internal.failure")

/** Loading more mails failed. */
@JvmField
val MAILSYNC_LOAD_MORE_FAILURE = TrackerSection("event.mailsync.loadmore.failure")

/** Downloading mails missing from a folder failed. */
@JvmField
val MAILSYNC_DOWNLOAD_MISSING_MAILS_FAILURE = TrackerSection("event.mailsync.missingmails.failure")
