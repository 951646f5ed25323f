package com.meltarix.portal.cloud

/**
 * Why a SmartDrive request failed.
 */
enum class SlimErrorType {
    /**
     * The provider's errorType string is parsed with valueOf, so these names must match it
     * exactly.
     */
    NETWORK, SERVER
}
