/*
 * Lists what the outbox module needs the host app to supply: network communicators per account,
 * draft saving and the draft folder's intent, attachment download uris, crash reporting, an
 * account's recent upsell state and the outbox's refreshing flag. Implementations are passed to
 * OutboxSyncModule.init and kept in OutboxSyncComponent.
 */
package com.meltarix.portal.android.mail.outboxsync

import android.content.Intent
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.MailSentException
import com.meltarix.portal.android.mail.outboxsync.operation.network.SuggestionCommunicator
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.network.modulecommunicators.OutboxSyncNetworkCommunicator

/**
 * What the outbox module asks of the app.
 */
interface OutboxSyncModuleAdapter {

    /**
     * Declared to throw RequestException, which Java callers must handle.
     */
    @Throws(RequestException::class)
    fun getOutboxSyncServiceCommunicator(accountId: Long): OutboxSyncNetworkCommunicator

    /**
     * Hands the outbox's mail back as a new draft.
     */
    fun saveAsDraft(outboxMailRepresentation: OutboxMailRepresentation, outboxAttachmentRepresentation: List<OutboxAttachmentRepresentation>)

    @Throws(MailSentException::class)
    fun requestSmartDriveAttachmentDownloadUri(accountId: Long, resourceId: String): String?

    fun getDraftFolderIntent(accountId: Long): Intent

    fun reportHandledCrash(outboxSyncException: OutboxSyncException)

    fun hasAccountRecentlyUpselled(accountId: Long): Boolean

    /**
     * Suspends, so it can only be called from a coroutine or another suspend function.
     */
    suspend fun setOutboxIsRefreshing(accountId: Long, isRefreshing: Boolean)

    fun getSuggestionCommunicator(accountId: Long): SuggestionCommunicator
}
