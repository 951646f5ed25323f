package com.meltarix.portal.android.mail.mailsync.sync

import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.mailsync.response.RestMessagesHeadersListResponse
import kotlinx.coroutines.Deferred

/**
 * Both deferreds are awaited before the response is handled, so handling always sees the full
 * header list and the remote ids already stored.
 */
private suspend fun SmartFolderSync.awaitSubsequentSyncResponse(
    messagesHeadersListResponse: Deferred<RestMessagesHeadersListResponse>,
    account: MailSyncAccount,
    virtualFolder: VirtualFolderEntity,
    existingRemoteIds: Deferred<List<String>>,
): RestMessagesHeadersListResponse {
    val response = messagesHeadersListResponse.await()
    val appliedRemoteIds = existingRemoteIds.await()
    // The final true marks this as a subsequent sync rather than a first one.
    handleSyncResponse(account, virtualFolder, response, appliedRemoteIds, true)
    return response
}
