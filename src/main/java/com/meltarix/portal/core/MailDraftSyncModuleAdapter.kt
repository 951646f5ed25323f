/*
 * Bridges the draft-sync module to account preferences, network communicators, crash reporting and
 * outbox storage. Each account-bound method first resolves the numeric account id through
 * Preferences. A missing account has a different effect per method: the communicator lookup throws
 * AccountUnavailableException, the SmartDrive lookup returns null, and both quota lookups fall
 * back to Long.MAX_VALUE. The outbox repository is injected lazily and is resolved only when
 * attachments are pushed into it after conversion to the outbox representation.
 */
package com.meltarix.portal.core

import android.content.Context
import com.meltarix.portal.account.Preferences

import com.meltarix.portal.android.mail.account.data.AccountUnavailableException
import com.meltarix.portal.android.mail.draftsync.AttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftSyncModuleAdapter
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.cloud.SmartDriveContentProviderHelper
import com.meltarix.portal.core.restmail.SmartDriveAttachmentException
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.modulecommunicators.DraftSyncServiceNetworkCommunicator
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.trackingcrashes.GenericBreadcrumb

import dagger.Lazy

class MailDraftSyncModuleAdapter(
    private val context: Context,
    private val preferences: Preferences,
    private val crashManager: CrashManager,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val outboxRepo: Lazy<OutboxRepo>,
    private val outboxToDraftRepresentationConverter: OutboxToDraftRepresentationConverter
) : DraftSyncModuleAdapter {

    override fun getDraftSyncServiceCommunicator(accountId: Long): DraftSyncServiceNetworkCommunicator =
        mailCommunicatorProvider.getDraftSyncServiceNetworkCommunicator(
            preferences.getAccount(accountId)?.toAccountId()
                ?: throw AccountUnavailableException()
        )

    @Throws(SmartDriveAttachmentException::class)
    override fun requestSmartDriveAttachmentDownloadUri(accountId: Long, resourceId: String): String? =
        preferences.getAccount(accountId)?.let {
            // Queries the SmartDrive content provider for the resource's metadata and keeps only
            // its download URL. A SmartDriveAttachmentException from this lookup is not caught
            // here and reaches the caller.
            SmartDriveContentProviderHelper.requestMetaInfo(context.contentResolver, it, resourceId).downloadUrl
        }

    override fun getFreeSpaceForAccount(accountId: Long): Long {
        // A missing account and a missing quota are treated alike, so with no data no free-space
        // limit is reported.
        return preferences.getAccount(accountId)?.mailaccountQuota?.freeSpace ?: Long.MAX_VALUE
    }

    override fun getMaxMailSize(accountId: Long): Long {
        return preferences.getAccount(accountId)?.let {
            it.mailaccountQuota.maxMailSizeBytes
        } ?: Long.MAX_VALUE
    }

    override fun addBreadCrumb(message: String, data: Map<String, String>) {
        crashManager.addBreadcrumb(GenericBreadcrumb(message = message, category = "draftsync", data = data))
    }

    override fun updateOutboxAttachments(attachments: Map<String, AttachmentRepresentation>) {
        // Keys are kept unchanged and only the values are converted, so a map {"a" to
        // draftAttachment} becomes {"a" to outboxAttachment}.
        outboxRepo.get().updateAttachments(
            attachments.mapValues { entry ->
                outboxToDraftRepresentationConverter.convertToOutboxAttachmentRepresentation(entry.value)
            }
        )
    }
}
