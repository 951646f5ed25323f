package com.meltarix.portal.android.onlinestorage.tracking

/**
 * The screen a file was opened from.
 */
enum class FileOpenScreen {
    FILES,
    EXTERNAL_SHARES,
}
