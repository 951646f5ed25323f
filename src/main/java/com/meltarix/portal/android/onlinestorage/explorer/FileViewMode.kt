package com.meltarix.portal.android.onlinestorage.explorer

/**
 * How a folder's resources are laid out.
 */
enum class FileViewMode {
    /**
     * The only layout; the Files tab always asks for it.
     */
    LIST,
}
