package com.meltarix.portal.android.mail.tracking

/**
 * What a list row hands the tracking when it is shown: a trusted mail, a trusted mail's
 * promotion (PGA) data, or an order.
 */
sealed class TrackingData {

    /**
     * A mail of a trusted sender, by its logo and check ids; mailType is the folder type.
     */
    data class TrustedMailData(
        val logoId: String,
        val checkId: String,
        val mailType: Int,
        val mailId: Long,
    ) : TrackingData()

    /**
     * A trusted mail with schema markup, trusted images or discount offers. The image labels are
     * pipe-joined ("images|discountoffer"); messagePosition is the row's position.
     */
    data class PGAMailData(
        val logoId: String,
        val checkId: String,
        val mailType: Int,
        val accountId: Long,
        val mailId: Long,
        val mailUid: String,
        val trustedImages: String,
        val trustedImagesWithDiscount: String,
        val emailFolderType: String,
        val messagePosition: String,
        val trustedLogoIdDetail: String,
        val trustedCheckIdDetail: String,
    ) : TrackingData()

    /**
     * An order or an order mail of the orders list, by its id.
     */
    data class OrderData(val uuid: String) : TrackingData()
}
