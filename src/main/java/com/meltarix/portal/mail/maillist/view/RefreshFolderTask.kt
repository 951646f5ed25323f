/*
 * Refreshes one folder of an account, running the steps one after another in the calling
 * coroutine. The refresh of validFolder happens only after the ad request and any indicator
 * updates.
 */
package com.meltarix.portal.mail.maillist.view

import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList

/**
 * Requests on-demand inbox ads, optionally shows the manual refresh indicator, then refreshes the folder.
 */
internal class RefreshFolderTask(
    private val model: MailListFragmentViewModel,
    private val accountId: Long,
    private val validFolder: Folder,
    private val showRefreshIndicator: Boolean,
    private val mailList: MailList?
) {
    suspend fun execute() {
        model.mailListModuleAdapter.retrieveInboxAdsForFolderTypeOnDemand(accountId, validFolder)
        // With the indicator on, mailList must be a Folder, because the cast below requires it.
        // The refreshing mark is set on mailList, while the refresh itself targets validFolder.
        if (showRefreshIndicator) {
            model._isManualRefreshFlow.emit(true)
            model.mailListRepo.updateFolderIsRefreshing(mailList as Folder, isRefreshing = true)
        }
        model.mailListModuleAdapter.refreshFolder(
            accountId,
            validFolder
        )
    }
}
