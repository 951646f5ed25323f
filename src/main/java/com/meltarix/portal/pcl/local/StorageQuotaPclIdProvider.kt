/*
 * Builds a local PCL id for a full storage quota, suffixed with the given identifier.
 */
package com.meltarix.portal.pcl.local

import com.meltarix.android.pcl.local.LocalPclIdProvider

class StorageQuotaPclIdProvider(private val uniqueIdentifier: String) : LocalPclIdProvider {

    override val localPclId: String
        get() = "storage_quota_full_" + uniqueIdentifier
}
