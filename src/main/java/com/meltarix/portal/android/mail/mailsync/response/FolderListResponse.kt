package com.meltarix.portal.android.mail.mailsync.response

import com.meltarix.portal.android.mail.mailsync.data.Folders

/**
 * The service's folder list: IMAP and virtual folders, and the names of the special folders by
 * their keys (INBOX, DRAFTS, ARCHIV, OUTBOX, SENT, SPAM, TRASH). [isModified] is false, and the
 * list empty, when nothing changed since the etag sent.
 */
data class FolderListResponse(
    val isModified: Boolean = true,
    val etag: String? = null,
    val folders: List<Folders> = emptyList(),
    val specialFolders: Map<String, String> = emptyMap(),
)
