package com.meltarix.portal.push

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps when each folder was last refreshed, so a push that is not followed by a refresh shows.
 */
class PushProblemTracker {

    /**
     * Folder uid to last refresh time in milliseconds, kept concurrent so any thread can write it.
     */
    private val lastRefreshes = ConcurrentHashMap<String, Long>()

    fun folderRefreshed(folderUid: String) {
        lastRefreshes[folderUid] = System.currentTimeMillis()
    }
}
