/*
 * The host app implements this contract to give smadi2 a network communicator for each account.
 */
package com.meltarix.portal.android.mail.smadi2

interface Smadi2ModuleAdapter {
    fun getSmadi2Communicator(accountUid: String): Smadi2NetworkCommunicator
}
