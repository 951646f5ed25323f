package com.meltarix.portal.network.requests

/**
 * A condition the mail service filters a virtual folder's mails by.
 */
class Condition(private val isStarred: Boolean? = null) {

    /**
     * The condition as the service's filter terms, such as "mail.isStarred.eq:true".
     */
    fun toStringList(): List<String> = listOfNotNull(isStarred?.let { "mail.isStarred.eq:$it" })
}
