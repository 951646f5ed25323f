package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator

/**
 * An account's client of the RestFS service.
 */
interface RestFSClient {
    fun getSmartDriveCommunicator(): SmartDriveCommunicator
}
