package com.meltarix.portal.android.mail.tracking2.event

import com.meltarix.portal.android.mail.tracking2.model.EventData

/**
 * A screen was shown.
 */
data class ScreenViewEvent(val eventData: EventData)
