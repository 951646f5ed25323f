package com.meltarix.portal.android.mail.account

import android.content.Context
import com.meltarix.portal.android.mail.account.interfaces.PreferencesInterface
import com.meltarix.portal.android.mail.account.manager.AccountManager

/**
 * Account module entry point: init keeps the stored accounts it is given and builds the
 * [AccountManager] on them.
 */
object AccountModule {

    @JvmStatic
    lateinit var accountManager: AccountManager
        private set

    @JvmStatic
    fun init(context: Context, preferences: PreferencesInterface) {
        // Only the application context is kept, so no activity is held. Reading accountManager
        // before this throws UninitializedPropertyAccessException.
        accountManager = AccountManager(context.applicationContext, preferences)
    }
}
