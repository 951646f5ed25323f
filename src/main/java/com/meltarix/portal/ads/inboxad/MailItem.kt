/*
 * Mail entry holding only its internal date, compared by that value.
 */
package com.meltarix.portal.ads.inboxad

data class MailItem(override val internalDate: Long) : Item(internalDate)
