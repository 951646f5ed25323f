package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator

/**
 * What the track-and-trace module asks of the app.
 */
interface TrackAndTraceModuleAdapter {

    /** Fetches the mails with these remote uids from the mail service and stores them. */
    fun searchAndPersistMailsByUids(remoteUidList: List<String>, accountUid: String)

    /** Brings the account's ad rows of the orders list up to date. */
    fun handleOrderAds(accountUid: String)

    /**
     * Sets the star of the account's mail [mailId] to [newFavoriteState].
     */
    fun setFavoriteState(accountId: Long, mailId: Long, newFavoriteState: Boolean)

    /**
     * Suspends, so it must be called from a coroutine. [undoMailDeletion] can bring these mails
     * back.
     */
    suspend fun deleteMailsByUid(accountId: Long, mailUids: List<String>)

    /** Brings the deleted mails back, the [previouslyStarredMailUids] with their star. */
    suspend fun undoMailDeletion(accountId: Long, mailUids: List<String>, previouslyStarredMailUids: List<String>)

    /**
     * Declares the checked exceptions for Java callers, who must handle request, command and login
     * failures.
     */
    @Throws(RequestException::class, CommandException::class, LoginException::class)
    fun getTrackAndTraceCommunicator(accountUid: String): TrackAndTraceCommunicator
}
