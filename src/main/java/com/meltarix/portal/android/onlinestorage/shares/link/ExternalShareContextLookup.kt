package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Tells whether a resource was opened from someone else's share, and that share's context and PIN.
 */
interface ExternalShareContextLookup {
    fun isResourceExternal(resource: Resource): Boolean

    /**
     * May be null, so callers handle a resource with nothing stored.
     */
    fun getExternalResourceShareContextAndPin(resource: Resource): ExternalShareContextWithPin?
}

/**
 * Keeps the shares opened and the resources shown from them.
 */
interface ExternalShareContextEditor {
    fun addExternalShare(externalShareContext: ExternalShareContext, pin: String?)

    /**
     * The resources are stored against the given share context.
     */
    fun addExternalResources(resources: List<Resource>, shareContext: ExternalShareContext)
}
