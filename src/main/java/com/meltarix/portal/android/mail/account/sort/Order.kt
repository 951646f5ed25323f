/*
 * Selects which account, if any, getAllAccounts moves to the front.
 */
package com.meltarix.portal.android.mail.account.sort

enum class Order {
    NO_ORDER,
    LAST_USED_FIRST,
    DEFAULT_ACCOUNT_FIRST,
    LAST_ENTERED_FIRST
}
