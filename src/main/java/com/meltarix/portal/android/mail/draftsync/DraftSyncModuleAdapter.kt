package com.meltarix.portal.android.mail.draftsync

import com.meltarix.portal.network.modulecommunicators.DraftSyncServiceNetworkCommunicator

/**
 * What the draft sync module asks of the app.
 */
interface DraftSyncModuleAdapter {
    fun getDraftSyncServiceCommunicator(accountId: Long): DraftSyncServiceNetworkCommunicator
    /**
     * Null when no download uri can be had for the resource.
     */
    fun requestSmartDriveAttachmentDownloadUri(accountId: Long, resourceId: String): String?
    fun getFreeSpaceForAccount(accountId: Long): Long
    fun getMaxMailSize(accountId: Long): Long
    fun addBreadCrumb(message: String, data: Map<String, String>)

    /**
     * The uploaded attachments, keyed by the uri they had before, for the outbox's mails.
     */
    fun updateOutboxAttachments(attachments: Map<String, AttachmentRepresentation>)
}
