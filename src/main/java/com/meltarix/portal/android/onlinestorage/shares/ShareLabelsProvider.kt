/*
 * Formats a share expiry, given in epoch millis, as a medium-length date in the default locale.
 */
package com.meltarix.portal.android.onlinestorage.shares

import java.text.DateFormat
import java.util.Date

class ShareLabelsProvider {
    fun getShareExpirationDateText(expiration: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(expiration))
}
