/*
 * Base type for entries that carry an internal date as a Long.
 */
package com.meltarix.portal.ads.inboxad

abstract class Item(open val internalDate: Long)
