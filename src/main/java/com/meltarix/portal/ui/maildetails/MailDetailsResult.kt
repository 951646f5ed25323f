package com.meltarix.portal.ui.maildetails

import android.app.Activity
import android.content.Intent
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.model.Folder

/**
 * A smart-inbox category that a mail's screen asks the mail tab to open.
 */
data class MailDetailsResult(val accountId: Long, val folder: Folder)

/**
 * The category a finished mail screen returned: only for RESULT_OK with the account and folder
 * extras (the mail list's keys); null for any other result.
 */
fun getResultFromActivityResult(resultCode: Int, data: Intent?): MailDetailsResult? {
    /**
     * No intent or no extras means no category was picked.
     */
    val extras = data?.extras ?: return null
    /**
     * These keys are the mail list fragment's, spelled out here, and must match the keys the mail
     * screen puts.
     */
    if (resultCode != Activity.RESULT_OK || !extras.containsKey("MailListFragment.AccountId")) {
        return null
    }
    /**
     * A missing folder falls back to Folder.Invalid, which yields null below.
     */
    val folder = extras.getParcelableOrDefault("MailListFragment.Folder", Folder.Invalid)
    return if (folder.isInvalidFolder) null else MailDetailsResult(extras.getLong("MailListFragment.AccountId"), folder)
}
