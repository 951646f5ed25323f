package com.meltarix.portal.android.mail.account.sort

/**
 * Puts firstElement before everything else (it compares below each other element) and reports all
 * other pairs as equal, relying on a stable sort.
 */
class MoveElementOnTopComparator<T : Any?>(private val firstElement: T) : Comparator<T> {

    override fun compare(element: T, otherElement: T): Int {
        // Checked on each comparison, so sorting a list of one or none never fails.
        checkNotNull(firstElement) { "First element can't be null on that case" }
        return if (element == firstElement) -1 else if (otherElement == firstElement) 1 else 0
    }
}
