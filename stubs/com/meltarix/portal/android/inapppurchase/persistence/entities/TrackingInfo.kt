package com.meltarix.portal.android.inapppurchase.persistence.entities

/**
 * Part of the in-app purchase library's stand-in (see InAppPurchaseApi): the campaign and variant
 * an entry point's offer is tracked with.
 */
data class TrackingInfo(val campaign: String?, val variant: String?)
