package com.meltarix.portal.android.mail.tracking2.model

/**
 * Data a payload enricher adds to an event.
 */
interface TrackingDataSource
