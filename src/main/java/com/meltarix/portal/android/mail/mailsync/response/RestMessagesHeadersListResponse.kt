package com.meltarix.portal.android.mail.mailsync.response

/**
 * A page of message headers with the folder's total count and etag. [isModified] is false when the
 * service answered that nothing changed since the etag sent with the request; the page is then
 * empty.
 */
class RestMessagesHeadersListResponse(
    val isModified: Boolean,
    val etag: String?,
    val totalCount: Int,
    val mails: List<RestMessageHeaderResponse>,
) {
    /**
     * False on an empty page, such as the page of a not-modified answer; the oldest date is then
     * 0.
     */
    fun hasMails(): Boolean = mails.isNotEmpty()

    /**
     * The internal date of the oldest mail on the page, or 0 without mails.
     */
    val internalDateFromOldestMailInResponse: Long
        get() = mails.minOfOrNull { it.attribute.internalDate } ?: 0L
}
