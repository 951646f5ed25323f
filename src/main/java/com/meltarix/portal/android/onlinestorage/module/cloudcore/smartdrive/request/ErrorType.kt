package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request

/**
 * Why a RestFS request failed.
 */
enum class ErrorType {
    GENERAL_NETWORK_CONNECTION_ERROR,
    NOT_AUTHORIZED,
    RESOURCE_NOT_FOUND,
    RESOURCE_ALREADY_EXISTS,
    SERVER_ERROR;

    companion object {
        /**
         * The error an HTTP status answers.
         */
        fun forStatus(status: Int) = when (status) {
            // Only these statuses are told apart. Any other, 400 and 5xx included, becomes
            // SERVER_ERROR.
            401, 403 -> NOT_AUTHORIZED
            404 -> RESOURCE_NOT_FOUND
            409 -> RESOURCE_ALREADY_EXISTS
            else -> SERVER_ERROR
        }
    }
}
