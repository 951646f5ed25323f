package com.meltarix.portal.network.requests

/**
 * A mail search: mails that match any of [queries], at most [queryLimit] of them.
 */
data class CompositeMailQueryRepresentation(
    val queries: List<SingleMailQueryRepresentation>,
    val queryLimit: Int,
)
