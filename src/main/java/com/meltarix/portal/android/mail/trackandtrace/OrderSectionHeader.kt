/*
 * Wraps a SectionHeader so it can sit among Shippable list items.
 */
package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.mail.mailutils.SectionHeader

class OrderSectionHeader(val sectionHeader: SectionHeader): Shippable
