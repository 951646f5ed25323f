/*
 * Describes an advertising identifier for requests; value has no default, so it must always be
 * passed, even as null.
 */
package com.meltarix.portal.android.mail.smadi2.model

import com.fasterxml.jackson.annotation.JsonProperty

data class AdvertisingID(
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("value") val value: String?
)
