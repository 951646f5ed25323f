package com.meltarix.portal.manager

import androidx.annotation.VisibleForTesting

/**
 * Whether the user bought the ad-free mail. The store's billing is not part of this build: as its
 * stand-in this answers unpaid, unless a test says otherwise.
 */
class PayMailManager {

    @VisibleForTesting
    var adFreeCustomerForTest = false

    /**
     * False unless a test sets adFreeCustomerForTest.
     */
    fun isAdFreeCustomer(): Boolean = adFreeCustomerForTest
}
