package com.meltarix.portal.ads

/**
 * What an ad request carries beside the targeting.
 */
class AdCommandHelper {
    /**
     * The web identifier the ad server knows the browser by; the app has no browser session with
     * the ad server, so it sends none.
     */
    val wi: String? = null
}
