package com.meltarix.portal.ui.utils

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import java.util.Date

/**
 * Formats a mail's date for its list row in the device's formats: the time for a mail of today,
 * the date for an older one.
 */
class MailTimeFormatter(private val context: Context) {

    fun format(timeMillis: Long): String {
        // isToday compares against the device's current day in its time zone, so a mail from just
        // before midnight shows a date.
        val format = if (DateUtils.isToday(timeMillis)) {
            DateFormat.getTimeFormat(context)
        } else {
            DateFormat.getDateFormat(context)
        }
        return format.format(Date(timeMillis))
    }
}
