package com.meltarix.portal.android.mail.draftsync.entities

/**
 * Stored by ordinal: shown, hidden in the lists (undoable), or hidden and queued for deletion.
 */
enum class HiddenState {
    /**
     * Stored by ordinal, so reordering or inserting entries changes what stored rows mean.
     */
    VISIBLE, UI_HIDDEN, QUEUE_FOR_DELETE
}
