package com.meltarix.portal.ads

/**
 * A CR or LF inside a header value would end the header line early, so callers strip them first.
 */
object HeaderStringSanitizer {
    /**
     * [value] without its carriage returns and line feeds.
     */
    @JvmStatic
    fun removeLineBreaks(value: String): String = value.replace("\r", "").replace("\n", "")
}
