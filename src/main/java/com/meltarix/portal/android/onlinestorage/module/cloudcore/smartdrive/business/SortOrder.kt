package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

/**
 * How a folder's content is sorted: folders first, then by name.
 */
enum class SortOrder {
    NAME
}
