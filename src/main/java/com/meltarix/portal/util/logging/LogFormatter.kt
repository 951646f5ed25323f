package com.meltarix.portal.util.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Formatter
import java.util.logging.LogRecord

/**
 * One line per record: time, level and message, followed by the stack trace of a thrown exception.
 */
class LogFormatter : Formatter() {

    override fun format(record: LogRecord): String {
        // A new SimpleDateFormat for each record, because one shared instance is not thread-safe.
        // Locale.US keeps the digits ASCII.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(record.millis))
        val line = "$time ${record.level} ${record.message}\n"
        // printStackTrace ends its text with a line break, so nothing is added after the trace.
        return record.thrown?.let { thrown ->
            val trace = StringWriter()
            thrown.printStackTrace(PrintWriter(trace))
            line + trace
        } ?: line
    }
}
