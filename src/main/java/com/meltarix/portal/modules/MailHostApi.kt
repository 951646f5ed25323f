package com.meltarix.portal.modules

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.android.mail.account.data.AccountId

/**
 * The app as the host of the module of [moduleType].
 */
class MailHostApi(val context: Context, val moduleType: ModuleType) : HostApi {

    override fun getAccessToken(hostAccount: HostAccount): String? =
        ComponentProvider.getApplicationComponent().run {
            // Null when no stored account has the host account's uuid. The token is asked for by
            // the account's uuid and its database id together.
            getPreferences().getAccount(hostAccount.uuid)?.let { getMailCommunicatorProvider().accessToken(AccountId(it.uuid, it.id)) }
        }
}

/**
 * The mail account as the modules see it.
 */
fun hostAccountOf(account: Account) = HostAccount(account.uuid, account.loginName, brand = account.brand)
