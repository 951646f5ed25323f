package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper

/**
 * This class keeps 2 lookup tables: one from external share context to its PIN, another from the lookup key of a resource
 * opened from an external share to that share's hash.
 *
 * Together they give the share context and PIN of a resource that belongs to an external share.
 */
class ExternalShareContextProvider : ExternalShareContextLookup, ExternalShareContextEditor {
    private val externalSharesToPin: MutableMap<ExternalShareContext, String?> = mutableMapOf()
    private val externalResourcesToShareHash: MutableMap<String, String> = mutableMapOf()

    override fun addExternalShare(externalShareContext: ExternalShareContext, pin: String?) {
        // Adding the same context again replaces its stored pin.
        externalSharesToPin[externalShareContext] = pin
    }

    override fun addExternalResources(resources: List<Resource>, shareContext: ExternalShareContext) {
        resources.forEach {
            // Later calls overwrite the share hash for a resource key already present, so the last
            // share added wins.
            externalResourcesToShareHash[getLookupTableKey(it)] = shareContext.shareHash
        }
    }

    override fun isResourceExternal(resource: Resource) = externalResourcesToShareHash.containsKey(getLookupTableKey(resource))

    // root resources with a known creation time are keyed by that time instead of their resource id
    private fun getLookupTableKey(resource: Resource): String {
        return  if (ContainerHelper.isRoot(resource.resourceId)
            && resource.serverCreationMillis > 0L) resource.serverCreationMillis.toString()
        else resource.resourceId
    }
    override fun getExternalResourceShareContextAndPin(resource: Resource): ExternalShareContextWithPin? {
        // Null when the resource was never added through addExternalResources.
        val shareHash = externalResourcesToShareHash[getLookupTableKey(resource)] ?: return null
        // The context is found by a linear scan on shareHash; if several contexts share a hash,
        // the first in map order wins.
        val externalShareContext = externalSharesToPin.keys.firstOrNull { it.shareHash == shareHash } ?: return null
        // The pin may be null both when none was stored and when the share was added with a null
        // pin.
        return ExternalShareContextWithPin(externalShareContext, externalSharesToPin[externalShareContext])
    }

}
