package com.meltarix.portal.authentication.network

import com.meltarix.portal.android.mail.account.data.AccountId

/**
 * Listeners the authentication module's network layer reports to.
 */
interface NetworkCommunicatorProvider {

    /**
     * Told about the mobile context of the requests.
     */
    interface MobileContextListener

    /**
     * Told when the server ends an account's session, with the reason it gives.
     */
    interface LogoutListener {
        /**
         * Keyed by AccountId, so a listener can tell which of several accounts lost its session.
         */
        fun onLogoutReceived(accountId: AccountId, reason: Int)
    }
}
