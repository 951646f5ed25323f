package com.meltarix.portal.android.mail.mailsync.sync

import com.meltarix.portal.android.mail.mailsync.response.RestMessageHeaderResponse

/**
 * What a sync changes in a folder: the ids of the stored mails to delete, and the headers of the
 * mails to update and to insert.
 */
data class SyncChangeSet(
    val messagesToDelete: Collection<Long?>,
    val messagesToUpdate: List<RestMessageHeaderResponse>,
    val messagesToInsert: List<RestMessageHeaderResponse>,
)
