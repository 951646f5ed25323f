/*
 * Sends Timber logs through a java.util.logging Logger named App to an appending file in the given
 * directory, mapping Android priorities onto logging levels. If the file handler cannot be
 * created, the error goes to Logcat and the logger stays without it.
 */
package com.meltarix.portal.util.logging

import android.annotation.SuppressLint
import android.util.Log
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.Logger
import timber.log.Timber

@SuppressLint("LogNotTimber") // this is internal logging, don't use this for other logging purposes!
class FileLogTree(savePath: String) : Timber.Tree() {

    private val logger = Logger.getLogger("App")
    private val logFormatter = LogFormatter()

    init {
        try {
            // 5242880 bytes is 5 MiB per file, with only one file kept.
            val logFileHandler = FileHandler("$savePath/$DEBUG_LOG_FILE_NAME", FILE_SIZE_LIMIT, FILE_COUNT_LIMIT, true)
            logFileHandler.formatter = logFormatter
            logger.addHandler(logFileHandler)
            // Keeps records out of parent handlers, so they reach only the file.
            logger.useParentHandlers = false
        } catch (e: Exception) {
            Log.e("FileLogTree", "Failed to create logger", e)
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        try {
            when (priority) {
                // Each record reads tag/message, so a null tag shows as the text null; VERBOSE is
                // raised to INFO while DEBUG drops to FINEST.
                Log.INFO, Log.VERBOSE -> logger.log(Level.INFO, "$tag/$message", t)
                Log.DEBUG -> logger.log(Level.FINEST, "$tag/$message", t)
                Log.WARN -> logger.log(Level.WARNING, "$tag/$message", t)
                Log.ERROR -> logger.log(Level.SEVERE, "$tag/$message", t)
                else -> logger.log(Level.ALL, "$tag/$message", t)
            }
        } catch (e: Exception) {
            Log.e("FileLogTree", "Failed to create logger", e)
        }
    }

    companion object {

        private const val DEBUG_LOG_FILE_NAME = "debug.log"
        private const val FILE_SIZE_LIMIT = 5242880
        private const val FILE_COUNT_LIMIT = 1
    }
}
