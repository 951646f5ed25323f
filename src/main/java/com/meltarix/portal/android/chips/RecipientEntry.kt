package com.meltarix.portal.android.chips

/**
 * A recipient, shown as one chip: a person by address or a group by name.
 */
class RecipientEntry private constructor(val displayName: String, val destination: String, val isGroup: Boolean) {

    /** What a suggestion list shows for the entry. */
    override fun toString() = if (isGroup || displayName == destination) displayName else "$displayName <$destination>"

    /**
     * Entries are made only here. The private constructor keeps only name, destination and the
     * group flag.
     */
    companion object {

        /**
         * An entry made from a typed or suggested text rather than from the device's contacts;
         * the chips keep no validity, contact or own-address marks.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun constructGeneratedEntry(
            displayName: String,
            destination: String,
            isValid: Boolean,
            isFromContacts: Boolean,
            isCurrentUser: Boolean,
            isGroup: Boolean,
        ) = RecipientEntry(displayName, destination, isGroup)
    }
}
