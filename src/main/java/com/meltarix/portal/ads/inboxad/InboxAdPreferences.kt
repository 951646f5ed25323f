/*
 * Keeps per-account inbox ad timing in a private shared-preferences file named after the account
 * UUID, and passes through advertisement config limits. One timestamp blocks writing ads into the
 * mail database until a configured timeout has passed. Other timestamps, kept globally or per
 * targeting section, record the ad timeout. All values are epoch milliseconds computed as now plus
 * a configured duration, and a missing value reads as 0.
 */
package com.meltarix.portal.ads.inboxad

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.manager.AdvertisementConfigBlock
import timber.log.Timber
import java.util.Date

class InboxAdPreferences(
    private val context: Context,
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    private val accountPreferences: Preferences
) {

    private fun enableListInsertionTimeout(accountUuid: String) {
        val sharedPreferences = context.getSharedPreferences("NativeMessageAdspRref" + accountUuid, Context.MODE_PRIVATE)
        // True only when no insertion limit was ever stored, because the default of 0 comes back.
        val shallPreventMailListInsertion = sharedPreferences.getLong("no_inbox_ad_insertion_until", 0) == 0L

        // A new limit is written only when none is active or none was ever set, so calling this
        // during an active timeout does not extend it.
        if (isInsertInboxAdToMailDbAllowed(accountUuid) || shallPreventMailListInsertion) {
            val editor = sharedPreferences.edit()
            // Example: now 1,000,000 with a configured 60,000 ms timeout stores 1,060,000.
            val timeoutTimeStamp = System.currentTimeMillis() + advertisementConfigBlock.getInboxAdListInsertTimeout()

            Timber.v("Prevent insertion of InboxAds to mail db until %s", Date(timeoutTimeStamp).toString())

            editor.putLong("no_inbox_ad_insertion_until", timeoutTimeStamp)
            editor.apply()
        }
    }

    fun enableListInsertionTimeout(accountId: Long) {
        // Unknown account ids are ignored; otherwise the UUID-based variant applies.
        accountPreferences.getAccount(accountId)?.let { account ->
            enableListInsertionTimeout(account.uuid)
        }
    }

    fun isInsertInboxAdToMailDbAllowed(accountUuid: String): Boolean {
        val sharedPreferences = context.getSharedPreferences("NativeMessageAdspRref" + accountUuid, Context.MODE_PRIVATE)
        val limitForInsertDbTimeStamp = sharedPreferences.getLong("no_inbox_ad_insertion_until", 0)

        Timber.v("isInsertInboxAdToMailDbAllowed for account %s: Not allowed until %s", accountUuid, Date(limitForInsertDbTimeStamp).toString())

        // The comparison is strict, so at exactly the stored millisecond insertion is still
        // blocked; a never-set value of 0 always allows it.
        return System.currentTimeMillis() > limitForInsertDbTimeStamp
    }

    fun saveInboxAdTimeout(accountUid: String, currentTimeMillis: Long, targetingSection: String? = null) {
        val sharedPreferences = context.getSharedPreferences("NativeMessageAdspRref$accountUid", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val timeStamp = currentTimeMillis + advertisementConfigBlock.getInboxAdTimeout()

        Timber.v("saveInboxAdTimeout for account %s: %s", accountUid, Date(timeStamp).toString())
        // With no section the shared key is used; section "x" appends "_x", so each section keeps
        // its own time.
        val key: String = if (targetingSection == null) {
            "NativeMessageAdsUpdateTime"
        } else {
            "NativeMessageAdsUpdateTime_$targetingSection"
        }

        editor.putLong(key, timeStamp)
        editor.apply()
    }

    fun getInboxAdTimeOut(accountUid: String, targetingSection: String? = null): Long {
        val timeout = context.getSharedPreferences("NativeMessageAdspRref$accountUid", Context.MODE_PRIVATE)
            .getLong(if (targetingSection == null) "NativeMessageAdsUpdateTime" else "NativeMessageAdsUpdateTime_$targetingSection", 0L)
        Timber.v("getInboxAdTimeOut for account %s: %s", accountUid, Date(timeout).toString())
        return timeout
    }

    /**
     * Both config values are read from the advertisement config on each call and are not stored
     * per account.
     */
    fun getOldInboxAdDeletionTimeOut(): Long {
        return advertisementConfigBlock.getOldInboxAdDeleteTimeout()
    }

    fun canDeleteOldInboxAdIfResponseIsEmpty(): Boolean {
        return advertisementConfigBlock.canDeleteInboxAdIfResponseIsEmptyList()
    }

}
