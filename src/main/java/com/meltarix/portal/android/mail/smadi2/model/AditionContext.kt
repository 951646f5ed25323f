/*
 * Describes the ad placement for Jackson serialisation. Every field is required and non-null, and
 * the JSON keys are named explicitly, including the lowercase tagid and layoutclass.
 */
package com.meltarix.portal.android.mail.smadi2.model

import com.fasterxml.jackson.annotation.JsonProperty

data class AditionContext(
    @JsonProperty("brand") val brand: String,
    @JsonProperty("category") val category: String,
    @JsonProperty("section") val section: String,
    @JsonProperty("tagid") val tagid: String,
    @JsonProperty("layoutclass") val layoutclass: String
)
