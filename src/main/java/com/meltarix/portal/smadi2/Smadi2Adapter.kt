/*
 * Resolves an account UUID given by the SMADI2 module to the account in Preferences and returns
 * MailCommunicatorProvider's ad server communicator for it.
 */
package com.meltarix.portal.smadi2

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.smadi2.Smadi2ModuleAdapter
import com.meltarix.portal.android.mail.smadi2.Smadi2NetworkCommunicator
import com.meltarix.portal.network.MailCommunicatorProvider

/**
 * The app's side of the SMADI2 module: the ad server communicator of an account.
 */
class Smadi2Adapter(
    private val preferences: Preferences,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
) : Smadi2ModuleAdapter {
    /**
     * An unknown UUID throws AccountUnavailableException before any client is built; every call
     * builds a new communicator.
     */
    override fun getSmadi2Communicator(accountUid: String): Smadi2NetworkCommunicator =
        mailCommunicatorProvider.getSmadi2NetworkCommunicator(
            (preferences.getAccount(accountUid) ?: throw AccountUnavailableException()).toAccountId(),
        )
}
