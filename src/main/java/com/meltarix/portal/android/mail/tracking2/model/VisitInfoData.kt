package com.meltarix.portal.android.mail.tracking2.model

/**
 * Container for visit related data.
 *
 */
data class VisitInfoData(
    val visitId: String
) : TrackingDataSource
