package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment

/**
 * A list's scroll position: the first visible item and its top offset in pixels.
 */
data class ScrollPosition(val position: Int, val offset: Int)
