/*
 * Works out where Today, Yesterday and Older headers go in a mail list, keyed by index in the
 * final list with headers included. withSectionHeaders walks the elements and passes each one to
 * getSectionHeaderItemIfNeeded, which records a header in the shared map only the first time its
 * section appears. The caller's applySections then builds the result from that map.
 */
package com.meltarix.portal.android.mail.mailutils

import java.util.Calendar

fun <T> List<T>.withSectionHeaders(
    mapOfSectionHeaderPositions: MutableMap<Int, SectionHeader>,
    isAd: (element: T) -> Boolean,
    getInternalDate: (element: T) -> Long?,
    applySections: MutableMap<Int, SectionHeader>.() -> List<T>,
): List<T> {
    mapOfSectionHeaderPositions.clear()
    var sizeToAdd = 0
    var numberOfAdsInBetween = 0
    val todayDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    val todayYear = Calendar.getInstance().get(Calendar.YEAR)

    for (element in this) {
        // Ads before the first header are only counted; they shift the positions once a header is placed
        if (isAd(element) && mapOfSectionHeaderPositions.isEmpty()) {
            numberOfAdsInBetween += 1
            continue
        }
        // The position is the count of elements so far plus the headers already placed, which
        // gives an index in the list with headers. For example, with two leading ads, two Today
        // mails and one Older mail, Today goes at 0 and Older at 5.
        getSectionHeaderItemIfNeeded(
            mapOfSectionHeaderPositions,
            todayDayOfYear, todayYear,
            sizeToAdd + mapOfSectionHeaderPositions.size,
            getInternalDate(element),
        )?.let {
            // Leading ads are added only after the first header's position is taken, so that
            // header sits above them.
            sizeToAdd += numberOfAdsInBetween
            numberOfAdsInBetween = 0
        }
        sizeToAdd += 1
    }
    return mapOfSectionHeaderPositions.applySections()
}

private fun getSectionHeaderItemIfNeeded(
    mapOfSectionHeaderPositions: MutableMap<Int, SectionHeader>,
    todayDayOfYear: Int,
    todayYear: Int,
    position: Int,
    internalDate: Long?,
): SectionHeader? {

    // Once every section has a header, no more dates are checked.
    if (internalDate != null && mapOfSectionHeaderPositions.size < SectionHeader.numberOfSections) {
        val calendar = Calendar.getInstance().apply { timeInMillis = internalDate }

        val itemDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
        val itemYear = calendar.get(Calendar.YEAR)

        return if (todayDayOfYear == itemDayOfYear && todayYear == itemYear) {
            getSectionHeaderIfNotAddedYet(mapOfSectionHeaderPositions, position, SectionHeader.Today)
        } else if (todayDayOfYear - itemDayOfYear <= 1 && todayYear == itemYear) {
            getSectionHeaderIfNotAddedYet(mapOfSectionHeaderPositions, position, SectionHeader.Yesterday)
        } else {
            getSectionHeaderIfNotAddedYet(mapOfSectionHeaderPositions, position, SectionHeader.Older)
        }
    }

    return null
}

private fun getSectionHeaderIfNotAddedYet(
    mapOfSectionHeaderPositions: MutableMap<Int, SectionHeader>,
    position: Int,
    sectionHeader: SectionHeader,
) = if (!mapOfSectionHeaderPositions.containsValue(sectionHeader)) {
    mapOfSectionHeaderPositions[position] = sectionHeader
    sectionHeader
} else {
    null
}
