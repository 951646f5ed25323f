package com.meltarix.portal.android.cocos

import com.meltarix.portal.android.cocos.model.context.CocosContext

/**
 * Which config document to fetch from the remote config service (Cocos), and the context the
 * service picks the document's values for.
 */
interface CocosConfiguration {
    fun getCocosContext(): CocosContext

    /**
     * The bundle id is appended directly to this text, with no separator added.
     */
    fun getCocosEndpointUrl(): String

    fun getCocosBundleId(): String
}
