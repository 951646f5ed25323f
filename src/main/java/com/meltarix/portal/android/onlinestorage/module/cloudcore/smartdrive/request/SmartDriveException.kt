package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request

/**
 * A failed RestFS request; subscribers receive it on the EventBus.
 */
class SmartDriveException(val errorType: ErrorType) : Exception(errorType.name)
