/*
 * Jackson model of one ad as the ad server sends it. Every field is nullable with a default, so a
 * missing key leaves null, and unknown keys are skipped. Each nested class mirrors a nested JSON
 * object, and [fallback] nests another full response.
 */
package com.meltarix.portal.ads.inboxad

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.util.Date

/**
 * An inbox ad as the ad server describes it; a Google or Criteo ad may bring a [fallback] to show
 * when its SDK has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class InboxAdResponse(
    val type: String? = null,
    val contentUrl: String? = null,
    val sender: String? = null,
    val subject: String? = null,
    val preview: String? = null,
    val promotext: String? = null,
    val optoutUrl: String? = null,
    val campaignId: String? = null,
    val bannerId: String? = null,
    val ppid: String? = null,
    val position: Int? = null,
    val showVisuals: Boolean? = null,
    val targeting: Map<String, String>? = null,
    val expiresAt: Date? = null,
    val icons: Icons? = null,
    val measurePoints: MeasurePoints? = null,
    val playOutPlatformParameters: PlayOutPlatformParameters? = null,
    val adImages: AdImages? = null,
    val fallback: InboxAdResponse? = null,
) {
    /**
     * Each nested class has its own ignoreUnknown because the outer class's annotation does not
     * reach nested types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Icons(val highUri: String? = null, val avatarIconUri: String? = null)

    /**
     * A null list means the key was absent, which is not the same as an empty list.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class MeasurePoints(
        val deleteUrls: List<String>? = null,
        val displayUrls: List<String>? = null,
        val clickUrls: List<String>? = null,
    )

    /**
     * Null when the server sends no delay.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class PlayOutPlatformParameters(val closeButtonDelay: Long? = null)

    /**
     * The server nests the image list under a "contents" object, so this wrapper is needed to
     * parse it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class AdImages(val contents: List<AdImage>? = null)

    /**
     * Each image has its own click target and click measure points. Width and height stay null
     * when they are not given.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class AdImage(
        val adImage: String? = null,
        val clickUrl: String? = null,
        val measurePoints: AdImageMeasurePoints? = null,
        val width: Int? = null,
        val height: Int? = null,
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class AdImageMeasurePoints(val click: List<String>? = null)
}
