package com.meltarix.portal.android.mail.account.data

/**
 * Thrown when an account id, uuid or Android account does not resolve to a stored account.
 */
class AccountUnavailableException : Exception {
    /**
     * Neither constructor sets a cause.
     */
    constructor() : super()
    constructor(message: String) : super(message)
}
