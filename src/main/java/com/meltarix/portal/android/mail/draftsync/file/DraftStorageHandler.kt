/*
 * Writes draft bodies to uniquely named files in the app's private drafts folder, and checks
 * whether a stored file URI still points at an existing file.
 */
package com.meltarix.portal.android.mail.draftsync.file

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Keeps the drafts' bodies as files in the app's storage.
 */
class DraftStorageHandler(private val context: Context) {

    data class WritingStatus(val success: Boolean, val uri: Uri? = null, val exception: Exception? = null)

    /**
     * A null uri, a URI with no path, or a missing file all give false, because a null at any step
     * compares unequal to true.
     */
    fun doesFileExist(uri: String?): Boolean = uri?.let { Uri.parse(it).path }?.let { File(it).exists() } == true

    fun writeBodyToFile(body: ByteArray): WritingStatus = try {
        // Each call names its file with a random UUID, so it never overwrites an earlier body.
        // mkdirs creates the folder on first use.
        val file = File(File(context.filesDir, "drafts").apply { mkdirs() }, UUID.randomUUID().toString())
        file.writeBytes(body)
        WritingStatus(true, Uri.fromFile(file))
    } catch (e: IOException) {
        WritingStatus(false, exception = e)
    }
}
