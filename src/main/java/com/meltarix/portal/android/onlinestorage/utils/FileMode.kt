package com.meltarix.portal.android.onlinestorage.utils

/**
 * What a downloaded file is for: to view, to hand back to the app that asked for it, or to share.
 */
enum class FileMode {
    MODE_VIEW,
    MODE_TARGET_FILE,
    MODE_SHARE,
}
