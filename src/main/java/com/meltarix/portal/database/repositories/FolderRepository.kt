package com.meltarix.portal.database.repositories

import com.meltarix.portal.android.database.room.MailDatabase

/**
 * The mail folders in the mail database, for the app and the folder sync.
 */
class FolderRepository(private val database: MailDatabase) {

    /**
     * Forgets every folder's and virtual folder's etag, so the next sync fetches them whole.
     */
    fun resetAllFoldersEtags() {
        database.runInTransaction {
            database.folderDao().resetEtags()
            database.virtualFolderDao().resetEtags()
        }
    }
}
