/*
 * Describes the device for Jackson serialisation, nesting OS, app, network, viewport and
 * advertising ID objects. Every property defaults to null, so callers can fill in only what they
 * know. Whether null values are written to the JSON depends on the ObjectMapper's inclusion
 * settings.
 */
package com.meltarix.portal.android.mail.smadi2.model

import com.fasterxml.jackson.annotation.JsonProperty

data class DeviceContext(
    @JsonProperty("manufacturer") val manufacturer: String? = null,
    @JsonProperty("model") val model: String? = null,
    @JsonProperty("os") val os: DeviceOS? = null,
    @JsonProperty("app") val app: App? = null,
    @JsonProperty("network") val network: Network? = null,
    @JsonProperty("viewport") val viewport: Viewport? = null,
    @JsonProperty("advertisingId") val advertisingId: AdvertisingID? = null,
    @JsonProperty("deviceclass") val deviceclass: String? = null,
    @JsonProperty("orientation") val orientation: String? = null
)
