/*
 * Builds a mail-id search: the first searchLimit ids are joined with commas into one "mail.id.in:"
 * filter term, wrapped in a single query limited to the smaller of searchLimit and the id count.
 */
package com.meltarix.portal.core.restmail.sync

import com.meltarix.portal.network.requests.CompositeMailQueryRepresentation
import com.meltarix.portal.network.requests.SingleMailQueryRepresentation
import kotlin.math.min

object SearchByMailIdTermBuilder {

    @JvmStatic
    fun generateCommaSeparatedMailIds(mailUids: Collection<String?>, amount: Int): String {
        val searchMailUids = mailUids.take(amount)
        // Each id among the first amount must be non-null, because the !! throws on null.
        return searchMailUids.joinToString(transform = { it!! }, separator = ",")
    }

    @JvmStatic
    fun generateCompositeMailQueryRepresentation(
        mailUids: Collection<String?>,
        searchLimit: Int
    ): CompositeMailQueryRepresentation {

        // Example: with five ids and searchLimit 3, the term is "mail.id.in:a,b,c" and queryLimit
        // is 3.
        return CompositeMailQueryRepresentation(
            queries = listOf(
                SingleMailQueryRepresentation(
                    filterTerms = listOf("mail.id.in:" + generateCommaSeparatedMailIds(mailUids, searchLimit))
                )
            ),
            queryLimit = min(searchLimit, mailUids.size)
        )
    }
}
