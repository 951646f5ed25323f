/*
 * download only queues downloadBodies on the executor and returns. With the default single-thread
 * executor, queued folders run one at a time in call order. Each run reads the folder's pending
 * mails, fetches each body through the account's mail sync communicator, writes it to a file and
 * records the file's URI on the mail's row.
 */
package com.meltarix.portal.commands.mail.rest

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.exception.QueueException
import com.meltarix.portal.core.BodyFileHelper
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import timber.log.Timber

/**
 * Fetches the bodies of a folder's mails that have none yet and stores each as a sanitised HTML
 * file under the account's body directory, in the background one folder after another.
 */
class TextBodyDownloader(
    private val context: Context,
    private val mailDatabase: MailDatabase,
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
) {

    @Throws(QueueException::class)
    fun download(accountUuid: String, accountId: Long, folder: Folder) {
        try {
            executor.execute { downloadBodies(accountUuid, accountId, folder) }
        } catch (e: RejectedExecutionException) {
            // A shut-down executor rejects the task, and callers see that as a QueueException
            // instead of a silently lost download.
            throw QueueException(e)
        }
    }

    private fun downloadBodies(accountUuid: String, accountId: Long, folder: Folder) {
        val mailDao = mailDatabase.mailDao()
        // Folder kinds other than IMAP and virtual have no query here, so nothing is downloaded
        // for them.
        val mails = when (folder) {
            is Folder.ImapFolder -> mailDao.getAllMessagesWithPreviewToDownload(accountId, folder.folderId)
            is Folder.VirtualFolder -> mailDao.getAllMessagesWithPreviewToDownloadForVirtualFolder(accountId, folder.folderId)
            else -> emptyList()
        }
        val communicator = MailSyncModule.mailSyncComponent.mailSyncModuleAdapter.getMailSyncServiceCommunicator(accountUuid)
        mails.filter { MessageType.isEmail(it.mailType) }.forEach { mail ->
            try {
                val file = BodyFileHelper.getNewFileForMailBody(context, accountUuid, mail.remoteMailUid)
                // The flag is passed to saveToFile, and it keeps PGP/MIME files from being scanned
                // for images.
                val encrypted = mail.pgpType == MailEntity.PgpType.MIME.value
                BodyFileHelper.saveToFile(communicator.getTextBody(mail.remoteMailUid).byteInputStream(), file, Charsets.UTF_8.name(), encrypted)
                // Reads the whole saved file back: a case-insensitive match anywhere, such as
                // "<IMG src=...>", sets hasImages.
                val hasImages = !encrypted && file.readText().contains("<img", ignoreCase = true)
                mailDao.updateMailHTMLBodyState(mail.id, Uri.fromFile(file).toString(), BODY_DOWNLOADED, hasImages)
            } catch (e: Exception) {
                // A failing mail is logged and skipped so the rest of the folder still downloads,
                // and its row keeps its old state.
                Timber.w(e, "The body of mail %s could not be downloaded", mail.remoteMailUid)
            }
        }
    }

    private companion object {
        const val BODY_DOWNLOADED = 1
    }
}
