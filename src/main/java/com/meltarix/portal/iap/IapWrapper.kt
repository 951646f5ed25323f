/*
 * Wraps the static InAppPurchaseApi calls that check entry point availability and read tracking
 * info, in suspend forms and runBlocking forms for callers outside coroutines. Tracking info is
 * looked up under the id from EntryPoint.getEntryPointForAccount, and can be flattened into a
 * query-style label string.
 */
package com.meltarix.portal.iap

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo
import com.meltarix.portal.mail.maillist.iap.EntryPoint
import kotlinx.coroutines.runBlocking

class IapWrapper {

    suspend fun isEntryPointAvailable(entrypoint: String): Boolean = InAppPurchaseApi.isEntryPointAvailable(entrypoint)

    /**
     * runBlocking holds the calling thread until the API call completes.
     */
    fun isEntryPointAvailableBlocking(entrypoint: String) = runBlocking {
        InAppPurchaseApi.isEntryPointAvailable(entrypoint)
    }

    suspend fun getTrackingInfoForEntryPoint(account: Account, entryPoint: EntryPoint): TrackingInfo? {
        return InAppPurchaseApi.getTrackingInfoForEntryPoint(EntryPoint.getEntryPointForAccount(account.isGMXCom, entryPoint))
    }

    /**
     * Returns null when the API has no tracking info for that entry point.
     */
    fun getTrackingLabelsForEntryPoint(isGMXCom: Boolean, entryPoint: EntryPoint) = runBlocking {
        InAppPurchaseApi.getTrackingInfoForEntryPoint(EntryPoint.getEntryPointForAccount(isGMXCom, entryPoint))
            ?.convertToLabelString()
    }

    private fun TrackingInfo.convertToLabelString() = createLabelString(
        mapOf(
            "campaign" to this.campaign,
            "variant" to this.variant

        )
    )

    companion object {
        fun createLabelString(map: Map<String, String?>): String {
            // Null or blank values are dropped, and insertion order is kept, so campaign "c1" with
            // variant null gives "campaign=c1", and an all-blank map gives an empty string.
            return map.filterValues { value -> value.isNullOrBlank().not() }
                .map { mapEntry -> "${mapEntry.key}=${mapEntry.value}" }
                .joinToString("&")
        }
    }
}
