package com.meltarix.portal.mail.maillist.ads

import com.criteo.publisher.Bid

/**
 * Shows Criteo's inbox ads in the mail list.
 */
class CriteoInboxAdLoader {
    /**
     * One map for the whole process; a new bid for an ad unit replaces the earlier one.
     */
    companion object {
        /**
         * The bids made before the ads were downloaded, by ad unit, for the list to show.
         */
        val adUnitBidMap: MutableMap<String, Bid> = mutableMapOf()
    }
}
