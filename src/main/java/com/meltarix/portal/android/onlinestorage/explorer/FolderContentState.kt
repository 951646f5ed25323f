/*
 * Models what a folder screen shows: the first load in progress, the loaded resources, or a
 * failure. Every state carries the view mode and sort order, so they can be read without matching
 * the subtype, and only DONE holds resources.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

sealed class FolderContentState {
    abstract val viewMode: FileViewMode
    abstract val sortOrder: SortOrder

    data class LOADING_FOLDER_1ST_TIME(
        override val viewMode: FileViewMode,
        override val sortOrder: SortOrder,
    ) : FolderContentState()

    data class DONE(
        override val viewMode: FileViewMode,
        override val sortOrder: SortOrder,
        val resources: List<Resource>,
    ) : FolderContentState()

    data class FAILURE(override val viewMode: FileViewMode, override val sortOrder: SortOrder) : FolderContentState()
}
