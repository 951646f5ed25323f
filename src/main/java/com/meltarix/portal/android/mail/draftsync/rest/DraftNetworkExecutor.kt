/*
 * Wraps the account's draft service calls. Each method gets the communicator from the module
 * adapter, runs the Retrofit call synchronously through execute, and returns the raw Response or
 * its body. An IOException, whether during the call or while reading the local body and
 * attachments for an upload, becomes DraftSyncException. HTTP error codes are left to the caller,
 * except when listing drafts. toUpload assembles each upload payload by reading files through the
 * content resolver.
 */
package com.meltarix.portal.android.mail.draftsync.rest

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.meltarix.portal.android.mail.draftsync.AttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftSyncModuleAdapter
import com.meltarix.portal.android.mail.draftsync.enums.DraftAttachmentSourceType
import com.meltarix.portal.android.mail.draftsync.exceptions.DraftSyncException
import com.meltarix.portal.android.mail.draftsync.network.AttachmentUpload
import com.meltarix.portal.android.mail.draftsync.network.DraftDeletion
import com.meltarix.portal.android.mail.draftsync.network.DraftUpload
import com.meltarix.portal.android.mail.draftsync.network.DraftsMetaInfo
import com.meltarix.portal.android.mail.draftsync.network.MailHeader
import com.meltarix.portal.android.mail.draftsync.network.MailMetaInfo
import java.io.IOException
import java.io.InputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * Runs the draft calls with the account's communicator; a call that can't be made throws
 * DraftSyncException, an answer of the service comes back as it is.
 */
class DraftNetworkExecutor(private val context: Context, private val moduleAdapter: DraftSyncModuleAdapter) {

    @Throws(DraftSyncException::class)
    fun downloadDraftsMetaInfo(accountId: Long, etag: String?, mailIds: List<String>): DraftsMetaInfo {
        val response = execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).getDraftsMetaInfo(etag) }
        // A 304 means the ETag still matches, so it passes and yields an empty list marked not
        // modified. Any other non-2xx status throws.
        if (!response.isSuccessful && response.code() != NOT_MODIFIED) {
            throw DraftSyncException("Listing the drafts failed: ${response.code()}", Throwable())
        }
        // An empty mailIds keeps every mail; otherwise only mails whose identifier is listed
        // survive. For example, ids [a] keeps mail a and drops mail b. A null body, as on 304,
        // gives an empty list.
        val mails = response.body().orEmpty().filter { mailIds.isEmpty() || it.attributes.mailIdentifier in mailIds }
        return DraftsMetaInfo(mails, response.code() != NOT_MODIFIED)
    }

    /**
     * Returns the body stream, or null when the response carries no body, as on an error status.
     * The caller closes the stream.
     */
    @Throws(DraftSyncException::class)
    fun downloadDraftBody(accountId: Long, mailUid: String): InputStream? =
        execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).getDraftBody(mailUid) }.body()?.byteStream()

    /**
     * Reads the whole response body as text, or returns null when there is none.
     */
    @Throws(DraftSyncException::class)
    fun downloadDraftPreviewText(accountId: Long, mailUid: String): String? =
        execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).getDraftPreview(mailUid) }.body()?.string()

    @Throws(DraftSyncException::class)
    fun getDraftHeaders(accountId: Long, mailUid: String): Response<MailMetaInfo> =
        execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).getDraftHeaders(mailUid) }

    @Throws(DraftSyncException::class)
    fun uploadDraftRevision(accountId: Long, draft: DraftRepresentation, attachments: List<AttachmentRepresentation>): Response<MailMetaInfo> {
        // The upload is built before the call, so a failed local read throws DraftSyncException
        // without contacting the service.
        val upload = toUpload(draft, attachments)
        return execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).createDraft(upload) }
    }

    @Throws(DraftSyncException::class)
    fun replaceDraftRevision(accountId: Long, draft: DraftRepresentation, attachments: List<AttachmentRepresentation>): Response<MailMetaInfo> {
        val upload = toUpload(draft, attachments)
        // uid!! throws NullPointerException for a draft the service has no uid for, and execute
        // does not wrap that into DraftSyncException.
        return execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).replaceDraft(draft.uid!!, upload) }
    }

    /**
     * [mailUris] are the mails' uris relative to the draft; [expunge] deletes them for good.
     */
    @Throws(DraftSyncException::class)
    fun deleteDrafts(accountId: Long, mailUris: List<String>, expunge: Boolean): Response<ResponseBody> =
        execute { moduleAdapter.getDraftSyncServiceCommunicator(accountId).deleteDrafts(DraftDeletion(mailUris, expunge)) }

    /**
     * The body is read from its file; a local file's attachment goes up with its content, the
     * others by their uri.
     */
    private fun toUpload(draft: DraftRepresentation, attachments: List<AttachmentRepresentation>) = try {
        // A null or empty bodyUri sends an empty body. Otherwise the body file's bytes are decoded
        // as UTF-8 text.
        DraftUpload(
            with(draft) {
                // date.time and priority.value turn the representation's date and priority into
                // the header's numbers. For example, HIGH becomes 1.
                MailHeader(subject, sender, from, replyTo, to, cc, bcc, date.time, priority.value, dispositionNotificationRequested, inReplyTo)
            },
            draft.bodyUri?.takeIf { it.isNotEmpty() }?.let { read(it).decodeToString() }.orEmpty(),
            attachments.map {
                // A null source type counts as local, like LOCAL_FILESYSTEM. Its content is read
                // and base64-encoded without line breaks, so attachmentUri must be non-null or the
                // !! throws. SmartDrive and forwarded attachments send only their uri, with null
                // content.
                val isLocal = it.draftSourceType == null || it.draftSourceType == DraftAttachmentSourceType.LOCAL_FILESYSTEM
                AttachmentUpload(it.name, it.contentType, it.size, it.attachmentUri, if (isLocal) Base64.encodeToString(read(it.attachmentUri!!), Base64.NO_WRAP) else null)
            },
        )
    } catch (e: IOException) {
        // Only an IOException becomes DraftSyncException here, so the upload worker retries. A
        // NullPointerException from a missing uri passes through unchanged.
        throw DraftSyncException("Reading the draft failed", e)
    }

    /**
     * A null stream from the resolver becomes an IOException, so it takes the same
     * DraftSyncException path as a failed read. use closes the stream once it has been read.
     */
    private fun read(uri: String): ByteArray =
        context.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() } ?: throw IOException("Can't open $uri")

    /**
     * Because the lambda runs inside the try, an IOException raised while building the call is
     * wrapped too. execute blocks the current thread, so callers stay off the main thread.
     */
    private fun <T> execute(call: () -> Call<T>): Response<T> = try {
        call().execute()
    } catch (e: IOException) {
        throw DraftSyncException("The draft call failed", e)
    }

    companion object {
        private const val NOT_MODIFIED = 304
    }
}
