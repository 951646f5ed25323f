/*
 * Reports whether Google Play services are usable on this device by asking GoogleApiAvailability
 * and accepting only the SUCCESS result code.
 */
package com.meltarix.portal.android.onlinestorage.play

import android.content.Context
import com.google.android.gms.common.ConnectionResult.SUCCESS
import com.google.android.gms.common.GoogleApiAvailability
import dagger.Reusable

@Reusable
class PlayServicesAvailabilityChecker(
    private val context: Context
) {

    fun hasPlayServices(): Boolean {
        return GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == SUCCESS
    }
}
