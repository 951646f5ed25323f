package com.meltarix.portal.modules

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

/**
 * The intents the mail tab opens: those naming an account ("MailListFragment.AccountId").
 */
class MailIntentResolver : IntentResolver {
    /**
     * Only the key's presence counts; its value, even an invalid account id, is not checked.
     */
    fun canHandleIntent(intent: Intent): Boolean = intent.hasExtra("MailListFragment.AccountId")
}
