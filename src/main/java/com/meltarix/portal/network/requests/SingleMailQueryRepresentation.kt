package com.meltarix.portal.network.requests

/**
 * Mails that match all [filterTerms], such as "mail.id.in:a,b".
 */
data class SingleMailQueryRepresentation(val filterTerms: List<String>)
