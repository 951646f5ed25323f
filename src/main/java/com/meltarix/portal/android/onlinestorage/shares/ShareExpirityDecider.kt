package com.meltarix.portal.android.onlinestorage.shares

/**
 * A share expires at its expiration (epoch millis); -1 never does.
 */
class ShareExpirityDecider {
    /**
     * Equal to now counts as expired. With expiration 1000 and now 1000, the share is expired.
     */
    fun isExpired(expiration: Long): Boolean = expiration != -1L && expiration <= System.currentTimeMillis()
}
