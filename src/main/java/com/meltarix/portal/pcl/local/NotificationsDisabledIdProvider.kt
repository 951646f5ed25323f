package com.meltarix.portal.pcl.local

import com.meltarix.android.pcl.local.LocalPclIdProvider

/**
 * Provides the LocalPclId for when the notifications couldn't be enabled.
 */
class NotificationsDisabledIdProvider(private val uniqueIdentifier: String = "") : LocalPclIdProvider {

    /**
     * The fixed prefix plus the identifier gives one id per identifier, so equal identifiers map
     * to the same pcl.
     */
    override val localPclId: String
        get() = "pcl_notifications_disabled_" + uniqueIdentifier
}
