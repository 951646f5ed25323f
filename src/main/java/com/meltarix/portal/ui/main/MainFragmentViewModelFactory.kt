/*
 * Builds MainFragmentViewModel for a ViewModelProvider, passing the injected collaborators through
 * unchanged. The background dispatcher is fixed to Dispatchers.IO, so all of the ViewModel's
 * background work runs on the IO pool. create ignores modelClass and always returns a
 * MainFragmentViewModel, so this factory is meant only for that class.
 */
package com.meltarix.portal.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.ads.inboxad.InboxAdsRetriever
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.helper.MailSignatureUpdater
import com.meltarix.portal.navigationDrawer.NavigationDrawerManager
import kotlinx.coroutines.Dispatchers

class MainFragmentViewModelFactory(
    private val preferences: Preferences,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val navigationDrawerManager: NavigationDrawerManager,
    private val mailSignatureUpdater: MailSignatureUpdater,
    private val inboxAdsRetriever: InboxAdsRetriever,
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked because of type erasure; a mismatched modelClass surfaces as a
     * ClassCastException only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainFragmentViewModel(
        preferences = preferences,
        folderHelperWrapper = folderHelperWrapper,
        backgroundDispatcher = Dispatchers.IO,
        navigationDrawerManager = navigationDrawerManager,
        mailSignatureUpdater = mailSignatureUpdater,
        inboxAdsRetriever = inboxAdsRetriever
    ) as T
}
