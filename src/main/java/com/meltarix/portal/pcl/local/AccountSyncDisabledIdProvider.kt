package com.meltarix.portal.pcl.local

import com.meltarix.android.pcl.local.LocalPclIdProvider

/**
 * Provides the LocalPclId for when the account sync is disabled.
 */
class AccountSyncDisabledIdProvider(private val uniqueIdentifier: String = "") : LocalPclIdProvider {

    /**
     * The id is rebuilt on each read from a fixed prefix plus the identifier, so equal identifiers
     * give equal ids.
     */
    override val localPclId: String
        get() = "pcl_account_sync_disabled_" + uniqueIdentifier
}
