/*
 * Enum with two suggestion kinds, EMAIL and GROUP.
 */
package com.meltarix.portal.android.chips

enum class Suggestion {
    EMAIL,
    GROUP
}
