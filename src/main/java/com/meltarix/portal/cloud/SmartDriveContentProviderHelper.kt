package com.meltarix.portal.cloud

import android.content.ContentResolver
import android.net.Uri
import androidx.core.os.bundleOf
import com.meltarix.portal.account.Account
import com.meltarix.portal.core.restmail.SmartDriveAttachmentException

/**
 * Asks the Files tab's SmartDrive provider for a file's meta info, such as the URL that a mail
 * attaching it downloads it from.
 */
object SmartDriveContentProviderHelper {

    private val CONTENT_URI = Uri.parse("content://de.web.mobile.android.mail.smartdrive")
    private const val METHOD_META_INFO = "metaInfo"
    private const val KEY_ACCOUNT_UUID = "accountUuid"
    private const val KEY_DOWNLOAD_URL = "downloadUrl"
    private const val KEY_ERROR_TYPE = "errorType"

    data class ResourceMetaInfo(val downloadUrl: String?)

    /**
     * An answer's error type (SlimErrorType) tells why the file can't be had; without an answer
     * (no provider, no such file) it can't be had from the server.
     */
    @JvmStatic
    @Throws(SmartDriveAttachmentException::class)
    fun requestMetaInfo(contentResolver: ContentResolver, account: Account, resourceId: String): ResourceMetaInfo {
        val answer = try {
            // call throws IllegalArgumentException when no provider serves the URI; that is
            // treated like getting no answer.
            contentResolver.call(CONTENT_URI, METHOD_META_INFO, resourceId, bundleOf(KEY_ACCOUNT_UUID to account.uuid))
        } catch (e: IllegalArgumentException) {
            null
        }
        /**
         * An error type wins over any URL in the same answer. A name that is not in SlimErrorType
         * makes valueOf throw IllegalArgumentException.
         */
        answer?.getString(KEY_ERROR_TYPE)?.let { throw SmartDriveAttachmentException(SlimErrorType.valueOf(it), "Meta info of $resourceId") }
        /**
         * No answer, or an answer without a URL, is reported as SERVER.
         */
        return ResourceMetaInfo(answer?.getString(KEY_DOWNLOAD_URL) ?: throw SmartDriveAttachmentException(SlimErrorType.SERVER, "No meta info for $resourceId"))
    }
}
