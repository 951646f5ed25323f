package com.meltarix.portal.android.mail.draftsync.helper

import com.meltarix.portal.android.mail.draftsync.entities.Draft

/**
 * Told of each change of the stored drafts.
 */
interface DraftDbObserver {
    /**
     * Each change brings the stored drafts, or the error that kept them from being read.
     */
    fun onDraftUpdate(drafts: List<Draft>)
    fun onDraftUpdateError(throwable: Throwable)
}
