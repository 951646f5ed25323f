package com.meltarix.portal.android.mail.smadi2.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A SMADI2 inbox-ads request: the device and the ad placement; [onlyDebugAdition] asks for the
 * ad server's debug ads only.
 */
data class GetInboxAdsRequest(
    @JsonProperty("deviceContext") val deviceContext: DeviceContext,
    @JsonProperty("aditionContext") val aditionContext: AditionContext,
    @JsonProperty("onlyDebugAdition") val onlyDebugAdition: Boolean = false,
) {
    /**
     * Holds only the sample request used to try the service out.
     */
    companion object {
        /**
         * A request for the inbox of a phone in portrait, for trying the service out.
         */
        @JvmStatic
        fun dummyRequest() = GetInboxAdsRequest(
            DeviceContext(
                manufacturer = "dummy",
                model = "dummy",
                os = DeviceOS(name = "android", version = "35"),
                app = App(name = "mail", version = "7.51.2", capabilities = listOf("inboxad")),
                network = Network(type = "wifi"),
                viewport = Viewport(width = 1080, height = 1920),
                advertisingId = AdvertisingID(value = null),
                deviceclass = "phone",
                orientation = "portrait",
            ),
            AditionContext(brand = "webde", category = "mail", section = "app_and/inbox", tagid = "list", layoutclass = "phone"),
        )
    }
}

/**
 * Both fields default to null, so a caller sets only what it knows about the system.
 */
data class DeviceOS(
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("version") val version: String? = null,
)

/**
 * The connection type, "wifi" in [dummyRequest], and the carrier; either may be null.
 */
data class Network(
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("carrier") val carrier: String? = null,
)

/**
 * The screen's width and height; [dummyRequest] gives 1080 by 1920, a phone in portrait.
 */
data class Viewport(
    @JsonProperty("width") val width: Int? = null,
    @JsonProperty("height") val height: Int? = null,
)
