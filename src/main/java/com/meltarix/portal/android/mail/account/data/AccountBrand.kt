package com.meltarix.portal.android.mail.account.data

/**
 * The brand an account belongs to, stored as its number.
 */
enum class AccountBrand(val value: Int) {
    GMX(0),
    WEBDE(1),
    MAILCOM(2),
    EUE(3),
    UNKNOWN(-1);

    companion object {
        /**
         * Any number not listed, such as 7, maps to UNKNOWN instead of throwing.
         */
        @JvmStatic
        fun getFromInt(value: Int): AccountBrand = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
