package com.meltarix.portal.android.onlinestorage.utils

/**
 * A resource the app made before the service gave it an id carries a temporary id.
 */
class ResourceHelperWrapper {
    fun isTempResource(resourceId: String): Boolean = resourceId.startsWith(TEMP_ID_PREFIX)

    companion object {
        // Matched as a case-sensitive prefix: "Temp_1" isn't temporary.
        const val TEMP_ID_PREFIX = "temp_"
    }
}
