/*
 * Maps a mail to the virtual folders it counts toward. Mails in spam, trash or sent yield none;
 * otherwise each stored cross-reference becomes one Folder.VirtualFolder keyed by its virtual
 * folder id.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder

import com.meltarix.portal.android.mail.mailsync.repo.VirtualFolderRepository
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import dagger.Reusable

/**
 * Dagger may share one instance across injections, which works because the class keeps no per-call
 * state.
 */
@Reusable
class VirtualFolderCountHelper(
    private val virtualFolderRepository: VirtualFolderRepository
) {

    fun getRelatedVirtualFoldersCombined(mailId: Long, folderType: Int): List<Folder.VirtualFolder> {
        // Mails in these folder types are not counted for virtual folders
        return if (listOf(
                FolderTypes.FOLDER_TYPE_SPAM,
                FolderTypes.FOLDER_TYPE_TRASH,
                FolderTypes.FOLDER_TYPE_SENT
            ).contains(folderType)
        ) {
            emptyList()
        } else {
            // Nothing is deduplicated, so repeated xrefs give repeated folders.
            virtualFolderRepository.getXrefsForMail(mailId).map { Folder.VirtualFolder(it.virtualFolderId) }
        }
    }
}
