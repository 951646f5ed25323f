/*
 * Gives each account its own private SharedPreferences file.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.content.Context
import android.content.SharedPreferences
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId

/**
 * The file name is the prefix plus the id's value, e.g. value 42 gives "onlinestorage_account_42".
 */
object ModuleSharedPrefsRegistry {

    /**
     * One preferences file per account.
     */
    @JvmStatic
    fun getAccountPrefs(accountId: AccountId, context: Context): SharedPreferences =
        context.getSharedPreferences("onlinestorage_account_" + accountId.value, Context.MODE_PRIVATE)
}
