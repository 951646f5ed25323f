package com.meltarix.portal.core.restmail

import com.meltarix.portal.cloud.SlimErrorType

/**
 * A SmartDrive file to attach could not be had.
 */
class SmartDriveAttachmentException(val errorCode: SlimErrorType, message: String? = null) : Exception(message)
