package com.meltarix.portal.helper.update

/**
 * Hears of an available app update; [Staleness] says how long it has been waiting.
 */
interface UpdateAvailabilityListener {

    /**
     * From a few days (LOW) to long overdue (HIGH).
     */
    enum class Staleness { LOW, MEDIUM, HIGH }
}
