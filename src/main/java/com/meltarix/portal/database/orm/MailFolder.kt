package com.meltarix.portal.database.orm

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.model.Folder

/**
 * An IMAP folder as the folder sync reads it from the folder table.
 */
class MailFolder(private val entity: FolderEntity) {

    /**
     * Getters, not copies: each read goes to the wrapped entity.
     */
    val id: Long get() = entity.id
    val uid: String get() = entity.uid
    val accountId: Long get() = entity.accountId
    val name: String get() = entity.name
    val path: String get() = entity.path
    val etag: String? get() = entity.etag

    /**
     * True when the service counted no mails in the folder at its last sync.
     */
    fun isEmpty(): Boolean = entity.totalCount == 0

    /**
     * The model form of this row, as the repositories take it.
     */
    fun toImapFolder(): Folder.ImapFolder = entity.toImapFolder()
}
