package com.meltarix.portal.android.onlinestorage.explorer

import androidx.compose.runtime.internal.StabilityInferred
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/**
 * Screen state of a folder listing; every state carries the view mode and sort order so the layout
 * can be kept across loading and failure.
 */
@StabilityInferred(parameters = 0)
sealed class FolderContentState {
    abstract val viewMode: FileViewMode
    abstract val sortOrder: SortOrder

    /**
     * Shown before the first listing of a folder has arrived.
     */
    @StabilityInferred(parameters = 0)
    data class LOADING_FOLDER_1ST_TIME(
        override val viewMode: FileViewMode,
        override val sortOrder: SortOrder,
    ) : FolderContentState()

    /**
     * resources holds the loaded folder content.
     */
    @StabilityInferred(parameters = 0)
    data class DONE(
        override val viewMode: FileViewMode,
        override val sortOrder: SortOrder,
        val resources: List<Resource>,
    ) : FolderContentState()

    @StabilityInferred(parameters = 0)
    data class FAILURE(override val viewMode: FileViewMode, override val sortOrder: SortOrder) : FolderContentState()
}
