/*
 * Narrows the shared FeatureManager to the one toggle the mail list checks per account, ONE_INBOX.
 */
package com.meltarix.portal.mail.maillist

import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager

/**
 * The feature toggles the mail list asks about.
 */
class FeatureManagerModuleAdapter(
    private val featureManager: FeatureManager,
) {
    /**
     * The answer comes straight from the feature manager for the given account.
     */
    fun isOneInboxFeatureActivatedForAccount(accountId: Long): Boolean =
        featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.ONE_INBOX)
}
