/*
 * Closed set of states for a share's content, so a when over it can cover every case without an
 * else branch.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

sealed class ShareContentState {
    data class LOADED(val resources: List<Resource>) : ShareContentState()
    data class LOADING(val initial: Boolean = false) : ShareContentState()
    object REQUIRE_PIN: ShareContentState()
    object WRONG_PIN: ShareContentState()
    /**
     * The nested sealed ERROR lets callers match all errors at once, or each kind on its own.
     */
    sealed class ERROR: ShareContentState() {
        object EXPIRED_SHARE: ERROR()
        object NOT_FOUND: ERROR()
        object UNKNOWN : ERROR()
        object CONNECTION_PROBLEM: ERROR()
        object NOT_FOUND_CONNECTED : ERROR()
    }
}
