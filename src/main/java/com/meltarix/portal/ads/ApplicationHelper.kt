package com.meltarix.portal.ads

/**
 * The app's version as the ad server counts it.
 */
class ApplicationHelper {
    /**
     * "major.minor.patch" as major * 1000000 + minor * 1000 + patch: "7.51.2" is 7051002. Missing
     * or unreadable parts count as 0.
     */
    fun generateVersionCodeInt(versionName: String): Int {
        // Three zeros are appended so parts[1] and parts[2] exist even for "7" or "". Parts past
        // the third are ignored.
        val parts = versionName.split('.').map { it.toIntOrNull() ?: 0 } + listOf(0, 0, 0)
        return parts[0] * 1_000_000 + parts[1] * 1_000 + parts[2]
    }
}
