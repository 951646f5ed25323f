package com.meltarix.portal.android.mail.mailsync.response

/**
 * A discount a trusted sender's mail offers; the dates are ISO date-times.
 */
data class DiscountOffer(
    val description: String? = null,
    val discountCode: String = "",
    val availabilityStarts: String? = null,
    val availabilityEnds: String? = null,
)
