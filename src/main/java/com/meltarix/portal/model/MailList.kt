package com.meltarix.portal.model

/**
 * What a mail list shows: a folder, a search's results or an account's orders.
 */
interface MailList

/**
 * The results of a search.
 */
class SearchQuery : MailList

/**
 * An account's orders.
 */
class Order : MailList
