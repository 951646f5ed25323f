/*
 * Wraps a single communicator as a RestFS client. Every call hands back the same instance it was
 * built with.
 */
package com.meltarix.portal.android.onlinestorage.restfsrepository

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient

/**
 * The account's RestFS client over one communicator.
 */
class FullRestFSClientImpl(private val smartDriveCommunicator: SmartDriveCommunicator) : RestFSClient {
    override fun getSmartDriveCommunicator() = smartDriveCommunicator
}
