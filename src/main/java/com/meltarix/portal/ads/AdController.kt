package com.meltarix.portal.ads

/**
 * Whether the app shows ads. An account is ad-free only with an ad-free purchase; the app has no
 * store billing, so ads are always shown.
 */
class AdController {

    /**
     * Negates isAdfree, which always answers false, so ads are always shown.
     */
    fun shouldShowAds(): Boolean = !isAdfree()

    companion object {
        @JvmStatic
        fun isAdfree(): Boolean = false
    }
}
