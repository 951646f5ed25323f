/*
 * Reads and creates link shares through the communicator of the selected account. Both public
 * calls go through communicator(). It checks the network first and then resolves the selected
 * account to its client, throwing SmartDriveException when either step fails. No request goes out
 * unless both checks pass.
 */
package com.meltarix.portal.android.onlinestorage.shares

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.shares.link.ShareInfo
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils

/**
 * The link shares of the selected account's resources; offline, a request fails at once with the
 * network error.
 */
class SharesRepository(private val onlineStorageAccountManager: OnlineStorageAccountManager, private val networkUtils: NetworkUtils) {

    /**
     * Null means the resource has no share; the picker turns that into a model with isShared
     * false.
     */
    @Throws(SmartDriveException::class)
    fun getShare(resource: Resource): ShareInfo? = communicator().getShare(resource.resourceId)

    @Throws(SmartDriveException::class)
    fun createShare(resource: Resource): ShareInfo = communicator().createShare(resource.resourceId)

    private fun communicator(): SmartDriveCommunicator {
        if (!networkUtils.hasActiveNetworkConnection()) {
            // The view model maps this error type to its no-internet message.
            throw SmartDriveException(ErrorType.GENERAL_NETWORK_CONNECTION_ERROR)
        }
        // A missing selected id, an unknown account or a null client all end in NOT_AUTHORIZED.
        return onlineStorageAccountManager.selectedAccountId?.let(onlineStorageAccountManager::getAccount)
            ?.restFsClient?.getSmartDriveCommunicator() ?: throw SmartDriveException(ErrorType.NOT_AUTHORIZED)
    }
}
