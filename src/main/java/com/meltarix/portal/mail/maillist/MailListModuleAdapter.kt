package com.meltarix.portal.mail.maillist

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.mail.tracking.TrackerType
import com.meltarix.portal.android.mail.tracking.TrackingData
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.model.Folder

/**
 * What the mail list asks of the app: tracking, smart-inbox permissions, folders, their refresh
 * and ads, and the host's navigation.
 */
interface MailListModuleAdapter {

    /**
     * Tracks a row, a mail or an ad, under the given tracker type.
     */
    fun track(item: MailListItem, trackerType: TrackerType)

    /**
     * A row of the account's list was seen, with its tracking data.
     */
    fun trackExposure(accountId: Long, trackingData: TrackingData)

    /**
     * The three checks give the account's smart-inbox permission for newsletters, shopping and
     * social media in turn.
     */
    fun isAccountNewsletterPermission(accountId: Long): Boolean

    fun isAccountShoppingPermission(accountId: Long): Boolean

    fun isAccountSocialMediaPermission(accountId: Long): Boolean

    /**
     * Suspends until the account's default folder is known; the list falls back to it.
     */
    suspend fun getDefaultFolder(accountId: Long): Folder

    /**
     * The virtual folder's mails are seen: they are no longer new.
     */
    fun removeNewFlagsFor(accountId: Long, folder: Folder.VirtualFolder)

    /**
     * Asks for the folder's inbox ads now, by folder type.
     */
    fun retrieveInboxAdsForFolderTypeOnDemand(accountId: Long, folder: Folder)

    /**
     * The inbox ad the mail row [mailId] stands for was tapped: its click-tracking URLs are called.
     * Answers the URL it links to, null for none.
     */
    suspend fun onInboxAdClicked(mailId: Long): String?

    /**
     * Syncs the folder with the mail server.
     */
    fun refreshFolder(accountId: Long, folder: Folder)

    /**
     * Loads the folder's next page of mails.
     */
    fun loadMore(accountId: Long, folder: Folder)

    /**
     * The list changed to [folder] by itself (its folder was gone): the host's mail tab follows.
     */
    fun onFolderSelected(hostActivityApi: HostActivityApi, accountId: Long, folder: Folder, folderType: Int)

    /**
     * Tells the host whether the list was reached through the smart inbox.
     */
    fun setComingFrom(hostActivityApi: HostActivityApi, fromSmartInbox: Boolean)
}
