package com.meltarix.portal.ui.preferences

/**
 * The storage quota shown in the settings.
 */
class StoragePreference {

    /**
     * How full the storage is, as its bar shows it.
     */
    enum class Status { GREEN, YELLOW, RED }
}
