package com.meltarix.portal.android.onlinestorage.account

import android.content.Context
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.onlinestorage.account.events.AccountSelectedEvent
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus

/**
 * The online-storage accounts of the host's accounts that were selected, and which one is.
 */
class OnlineStorageAccountManager(
    private val context: Context,
    private val hostApi: HostApi,
    private val okHttpClient: OkHttpClient,
) {
    private val accounts = ConcurrentHashMap<AccountId, OnlineStorageAccount>()

    var selectedAccountId: AccountId? = null
        private set

    fun getAccount(accountId: AccountId): OnlineStorageAccount? = accounts[accountId]

    /**
     * Wraps the host's account (anew, so its profile is current) and posts [AccountSelectedEvent],
     * after [GenericAccountEvent] for an account it didn't know.
     */
    fun selectAccount(hostAccount: HostAccount?) {
        // A null account or one without a uuid clears the selection; wrappers already in the map
        // stay.
        val accountId = hostAccount?.uuid?.let(::AccountId)
        if (accountId != null) {
            // Checked before the put, so the event goes out only for an account not wrapped
            // before.
            if (!accounts.containsKey(accountId)) {
                EventBus.getDefault().post(GenericAccountEvent(accountId))
            }
            val provider = SmartDriveCommunicatorProvider(context, hostApi, hostAccount, okHttpClient)
            accounts[accountId] = OnlineStorageAccount(context, accountId, hostAccount, provider)
        }
        // Set before the post, so subscribers reading selectedAccountId see the new selection.
        selectedAccountId = accountId
        EventBus.getDefault().post(AccountSelectedEvent(accountId))
    }
}
