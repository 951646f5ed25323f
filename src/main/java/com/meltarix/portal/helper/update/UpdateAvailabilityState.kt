/*
 * Pairs whether an update exists with its optional staleness level.
 */
package com.meltarix.portal.helper.update

import com.meltarix.portal.helper.update.UpdateAvailabilityListener.Staleness

data class UpdateAvailabilityState(
    val isUpdateAvailable: Boolean,
    val staleness: Staleness?
)
