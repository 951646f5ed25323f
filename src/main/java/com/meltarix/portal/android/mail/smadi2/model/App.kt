/*
 * Describes the app in an ad request; capabilities is the only required field, while name and
 * version default to null.
 */
package com.meltarix.portal.android.mail.smadi2.model

import com.fasterxml.jackson.annotation.JsonProperty

data class App(
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("version") val version: String? = null,
    @JsonProperty("capabilities") val capabilities: List<String>
)
