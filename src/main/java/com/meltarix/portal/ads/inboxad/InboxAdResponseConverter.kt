/*
 * Filters ad responses from the server and turns each accepted one into database rows, each paired
 * with its image metadata. convertInboxAdResponses is the entry point: it classifies every
 * response with the companion's validity checks in a fixed order. Regular ads go to the
 * position-based converter, while Google and Criteo ads go to the placeholder path. That path
 * builds one row with the provider name in place of text and image fields, then appends the
 * response's fallback ad, if valid, linked to it by uuid. Each conversion reads the tracking URL
 * cap and expiry from AdvertisementConfigBlock and the creation time from TimeProvider.
 */
package com.meltarix.portal.ads.inboxad

import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.util.TimeProvider
import okhttp3.internal.toImmutableList
import timber.log.Timber

/**
 * Converts [InboxAdResponse] or rather the JSON DTOs to the corresponding database [InboxAdData]
 * with the optional images.
 */
class InboxAdResponseConverter(
    private val advertisementConfigBlock: AdvertisementConfigBlock,
    private val timeProvider: TimeProvider
) {

    /**
     * Keeps the database row and the images of the same response together, since InboxAdData
     * itself carries no image list.
     */
    data class InboxAdDataWithImages(
        val adData: InboxAdData,
        val images: List<ImageData>
    )

    /**
     * One entry of the response's adImages; width, height and imageUrl stay nullable as received,
     * while the converters pass clickUrl and trackingUrls through orEmpty.
     */
    data class ImageData(
        val imageUrl: String? = "",
        val clickUrl: String = "",
        val trackingUrls: List<String> = emptyList(),
        val width: Int? = null,
        val height: Int? = null
    )

    companion object {
        private const val GOOGLE_PLACEHOLDER = "Google"
        private const val CRITEO_PLACEHOLDER = "Criteo"

        /**
         * Null and empty strings both count as empty, so a required field fails validation in
         * either case.
         */
        private fun isNotEmpty(value: String?) = value?.isNotEmpty() ?: false

        fun InboxAdResponse.isValidInboxAd(): Boolean {
            // a missing type is accepted as well
            val messageTypeSupported = type?.let {
                MessageType.isInboxAd(it) ||
                    MessageType.isNews(it) ||
                    MessageType.isEmail(it)
            } ?: true
            // Position is required because the regular branch in convertInboxAdResponses unwraps
            // it with !!.
            return position != null &&
                isNotEmpty(contentUrl) &&
                isNotEmpty(sender) &&
                isNotEmpty(subject) &&
                messageTypeSupported
        }

        /**
         * No position is checked because extractFallback hands the parent's position to the
         * fallback's conversion.
         */
        fun InboxAdResponse.isValidFallbackAd(): Boolean {
            return isNotEmpty(contentUrl) &&
                isNotEmpty(sender) &&
                isNotEmpty(subject)
        }

        /**
         * Sender and subject are not required here, since createInboxAdData overwrites them with
         * the placeholder.
         */
        fun InboxAdResponse.isValidGoogleIBA(): Boolean {
            return position != null &&
                isNotEmpty(contentUrl) &&
                MessageType.GOOGLE == MessageType.fromInboxAdResponse(type)
        }

        fun InboxAdResponse.isValidCriteoIBA(): Boolean {
            return position != null &&
                isNotEmpty(contentUrl) &&
                MessageType.CRITEO == MessageType.fromInboxAdResponse(type)
        }

        /**
         * True only when the type maps to CHROMETAB or EMAIL_NEWS.
         */
        fun InboxAdResponse.isExternalInboxAd(): Boolean {
            val messageType = MessageType.fromInboxAdResponse(type)
            return listOf(MessageType.CHROMETAB, MessageType.EMAIL_NEWS).contains(messageType)
        }
    }

    fun convertInboxAdResponses(
        inboxAdResponses: List<InboxAdResponse>,
        accountUuid: String,
        folderType: String
    ): List<InboxAdDataWithImages> {
        val inboxAdDataWithImages = mutableListOf<InboxAdDataWithImages>()
        inboxAdResponses.forEach { inboxAdResponse ->
            when {
                inboxAdResponse.isValidInboxAd() -> {
                    Timber.d("Valid inbox ad with type ${inboxAdResponse.type}")
                    // The !! on position cannot fail here because isValidInboxAd already required
                    // it.
                    inboxAdDataWithImages.add(
                        inboxAdResponse.convertInboxAdResponse(
                            accountUuid = accountUuid,
                            position = inboxAdResponse.position!!,
                            folderType = folderType
                        )
                    )
                }
                inboxAdResponse.isValidGoogleIBA() -> {
                    Timber.d("Valid inbox ad with type ${inboxAdResponse.type}")
                    // addAll because the placeholder path returns one or two entries.
                    inboxAdDataWithImages.addAll(
                        inboxAdResponse.convertInboxAdResponse(
                            accountUuid = accountUuid,
                            placeHolder = GOOGLE_PLACEHOLDER,
                            folderType = folderType
                        )
                    )
                }
                inboxAdResponse.isValidCriteoIBA() -> {
                    Timber.d("Valid inbox ad with type ${inboxAdResponse.type}")
                    inboxAdDataWithImages.addAll(
                        inboxAdResponse.convertInboxAdResponse(
                            accountUuid = accountUuid,
                            placeHolder = CRITEO_PLACEHOLDER,
                            folderType = folderType
                        )
                    )
                }
                else -> Timber.d("Invalid inbox ad with type ${inboxAdResponse.type}")
            }
        }
        return inboxAdDataWithImages
    }

    /**
     * Returns the placeholder ad first, then at most one fallback, as a read-only list.
     */
    private fun InboxAdResponse.convertInboxAdResponse(
        accountUuid: String,
        placeHolder: String,
        folderType: String,
    ): List<InboxAdDataWithImages> {
        return mutableListOf(
            createInboxAdData(
                accountUuid = accountUuid,
                placeHolder = placeHolder,
                folderType = folderType
            ),
        ).apply {
            // The fallback's parentAdUid comes from the row built just above, so that row must
            // exist before extractFallback runs.
            val parentAdUid = this[0].adData.uuid
            extractFallback(accountUuid, folderType, parentAdUid)?.also {
                add(it)
            }
        }.toImmutableList()
    }

    /**
     * Builds a row from the response's own content; isFallback sets both refreshCache and
     * isFallbackAd, and parentAdUid stays at its default for regular ads.
     */
    private fun InboxAdResponse.convertInboxAdResponse(
        accountUuid: String,
        isFallback: Boolean = false,
        position: Int,
        folderType: String,
        parentAdUid: String = "",
    ): InboxAdDataWithImages {

        // Read on every call, so a changed cap or expiry rule affects the next conversion.
        val maxNumberOfTrackingUrls = advertisementConfigBlock.getMaxNumberOfMultiTrackingUrls()
        val creationDate = timeProvider.getCurrentTimeMillis()
        val expiryDate: Long = advertisementConfigBlock.getIBAExpiryDate(
            ibaExpiresAt = expiresAt?.time,
            creationDate
        )

        // The response's own position wins over the parameter: a fallback with no position under a
        // parent at 4 is stored at 4, but one with position 7 keeps 7. Each tracking list is cut
        // to the cap, so with a cap of 3 and five display URLs only the first three are kept;
        // missing measure points give empty lists. showVisuals is not set, so InboxAdData's
        // default applies.
        return InboxAdData(
            position = this.position ?: position,
            sender = sender.orEmpty(),
            subject = subject.orEmpty(),
            preview = preview.orEmpty(),
            promotext = promotext.orEmpty(),
            type = MessageType.fromInboxAdResponse(type),
            contentUrl = contentUrl.orEmpty(),
            optoutUrl = optoutUrl.orEmpty(),
            targeting = targeting ?: emptyMap(),
            expiresAt = expiryDate,
            imageUrl = icons?.avatarIconUri.orEmpty(),
            highUri = icons?.highUri.orEmpty(),
            deleteUrls = measurePoints?.deleteUrls?.take(maxNumberOfTrackingUrls) ?: emptyList(),
            displayUrls = measurePoints?.displayUrls?.take(maxNumberOfTrackingUrls) ?: emptyList(),
            clickUrls = measurePoints?.clickUrls?.take(maxNumberOfTrackingUrls) ?: emptyList(),
            resource = false,
            accountUuid = accountUuid,
            refreshCache = isFallback,
            creationDate = creationDate,
            campaignId = campaignId.orEmpty(),
            bannerId = bannerId.orEmpty(),
            folder = folderType,
            closeButtonDelay = playOutPlatformParameters?.closeButtonDelay ?: 0L,
            isFallbackAd = isFallback,
            parentAdUid = parentAdUid,
            ppid = ppid.orEmpty()
        ).let {
            // A response without adImages or contents yields an empty image list rather than null.
            InboxAdDataWithImages(
                images = adImages?.contents?.map { adImage ->
                    ImageData(
                        imageUrl = adImage.adImage,
                        clickUrl = adImage.clickUrl.orEmpty(),
                        trackingUrls = adImage.measurePoints?.click.orEmpty(),
                        width = adImage.width,
                        height = adImage.height
                    )
                } ?: emptyList(),
                adData = it
            )
        }
    }

    /**
     * Builds the Google or Criteo row: sender, subject, preview, promotext, imageUrl and highUri
     * all hold the placeholder, both fallback flags are false, and showVisuals defaults to false
     * when absent. The !! on position relies on isValidGoogleIBA or isValidCriteoIBA having
     * passed.
     */
    private fun InboxAdResponse.createInboxAdData(
        accountUuid: String,
        placeHolder: String,
        folderType: String,
    ): InboxAdDataWithImages {

        val maxNumberOfTrackingUrls = advertisementConfigBlock.getMaxNumberOfMultiTrackingUrls()
        val creationDate = timeProvider.getCurrentTimeMillis()
        val expiryDate: Long = advertisementConfigBlock.getIBAExpiryDate(
            ibaExpiresAt = expiresAt?.time,
            creationDate
        )

        return InboxAdData(
            position = position!!,
            sender = placeHolder,
            subject = placeHolder,
            preview = placeHolder,
            promotext = placeHolder,
            type = MessageType.fromInboxAdResponse(type),
            contentUrl = contentUrl.orEmpty(),
            optoutUrl = optoutUrl.orEmpty(),
            targeting = targeting ?: emptyMap(),
            expiresAt = expiryDate,
            imageUrl = placeHolder,
            highUri = placeHolder,
            deleteUrls = measurePoints?.deleteUrls?.take(maxNumberOfTrackingUrls) ?: emptyList(),
            displayUrls = measurePoints?.displayUrls?.take(maxNumberOfTrackingUrls) ?: emptyList(),
            clickUrls = measurePoints?.clickUrls?.take(maxNumberOfTrackingUrls) ?: emptyList(),
            resource = false,
            accountUuid = accountUuid,
            refreshCache = false,
            showVisuals = showVisuals ?: false,
            creationDate = creationDate,
            campaignId = campaignId.orEmpty(),
            bannerId = bannerId.orEmpty(),
            folder = folderType,
            closeButtonDelay = playOutPlatformParameters?.closeButtonDelay ?: 0L,
            isFallbackAd = false,
            ppid = ppid.orEmpty()
        ).let {
            InboxAdDataWithImages(
                images = adImages?.contents?.map { adImage ->
                    ImageData(
                        imageUrl = adImage.adImage,
                        clickUrl = adImage.clickUrl.orEmpty(),
                        trackingUrls = adImage.measurePoints?.click.orEmpty(),
                        width = adImage.width,
                        height = adImage.height
                    )
                } ?: emptyList(),
                adData = it,
            )
        }
    }

    private fun InboxAdResponse.extractFallback(
        accountUuid: String,
        folderType: String,
        parentAdUid: String
    ): InboxAdDataWithImages? {
        // Inside let, position resolves to the parent receiver, because the fallback is only the
        // lambda parameter and not an implicit receiver. A missing or invalid fallback gives null,
        // so nothing is appended.
        return fallback?.takeIf { it.isValidFallbackAd() }?.let {
            it.convertInboxAdResponse(
                position = position!!,
                accountUuid = accountUuid,
                folderType = folderType,
                isFallback = true,
                parentAdUid = parentAdUid
            )
        }
    }
}
