package com.meltarix.portal.mail.maillist

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager

/**
 * The feature toggles the mail list asks about.
 */
class FeatureManagerModuleAdapter(
    private val featureManager: FeatureManager,
    private val preferences: Preferences,
) {
    fun isOneInboxFeatureActivatedForAccount(accountId: Long): Boolean =
        preferences.getAccount(accountId)?.let { featureManager.isFeatureActivatedForAccount(it, FeatureEnum.ONE_INBOX) } == true
}
