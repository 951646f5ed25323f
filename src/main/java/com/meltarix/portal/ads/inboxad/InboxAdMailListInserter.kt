/*
 * Works out where stored inbox ads fall in a mail list and gives each one a timestamp that sorts
 * it into that slot. The caller's list is sorted newest first in place and then copied. Ads are
 * placed into the copy in ascending position order, so later positions count the ads already
 * inserted. Only the timestamped ad items are returned.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData

class InboxAdMailListInserter {
    fun createListOfInboxAdsAndTimestamp(
        mailItems: MutableList<Item>,
        inboxAdsFromInboxAdDB: List<InboxAdData>
    ): List<InboxAdItem> {
        if (mailItems.size > 1) {
            mailItems.sortByDescending { it.internalDate }
        }
        val inboxAdItems = mutableListOf<InboxAdItem>()
        // Without any MailItem no ads are produced; for example, a list made only of ad items
        // gives an empty result.
        if (mailItems.any { it is MailItem }) {
            val mergedItems = mailItems.toMutableList()
            inboxAdsFromInboxAdDB.sortedBy { it.position }.forEach { inboxAdData ->
                createInboxAdItem(inboxAdData, mergedItems)?.let {
                    inboxAdItems.add(it)
                }
            }
        }
        return inboxAdItems
    }

    // Places the ad at its 1-based position in the merged list, timestamped next to its neighbour
    private fun createInboxAdItem(
        inboxAdData: InboxAdData,
        mergedList: MutableList<Item>
    ): InboxAdItem? {
        return when {
            inboxAdData.position <= mergedList.size -> {
                // Example: position 3 in a list of five reads index 2, say time 500. The ad gets
                // 501, which sorts just ahead of that item in the descending order, and it is
                // inserted at index 2.
                val elementBefore = mergedList[inboxAdData.position - 1]
                val newTimestamp = elementBefore.internalDate + 1
                mergedList.add(inboxAdData.position - 1, InboxAdItem(newTimestamp, inboxAdData))
                InboxAdItem(newTimestamp, inboxAdData)
            }
            // This ad is not added to mergedList, so an ad at the next position falls through to
            // null.
            inboxAdData.position == mergedList.size + 1 -> {
                val lastMergedItem = mergedList.last()
                val newTimestamp = lastMergedItem.internalDate - 1
                InboxAdItem(newTimestamp, inboxAdData)
            }
            else -> {
                null
            }
        }
    }
}
