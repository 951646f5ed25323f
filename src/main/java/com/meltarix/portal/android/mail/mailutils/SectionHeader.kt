/*
 * Defines the three mail list section kinds. numberOfSections is counted from the sealed
 * subclasses and caps how many headers are placed, and stringId gives each kind's label.
 */
package com.meltarix.portal.android.mail.mailutils

sealed class SectionHeader {
    object Today : SectionHeader()
    object Yesterday : SectionHeader()
    object Older : SectionHeader()

    companion object {
        const val NO_HEADER_FOUND = -1
        val numberOfSections: Int = SectionHeader::class.sealedSubclasses.size
    }

    val stringId: Int
        get() = when (this) {
            Today -> R.string.header_section_today
            Yesterday ->  R.string.header_section_yesterday
            Older -> R.string.header_section_older
        }
}
