/*
 * Loads the trusted dialog's images and discount offers for one mail from the mail database and
 * bundles them into a TrustedConfiguration.
 */
package com.meltarix.portal.android.mail.trusteddialog

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.TrustedDialogDiscountOfferEntity
import com.meltarix.portal.android.database.room.entities.TrustedDialogImageEntity
import com.meltarix.portal.android.mail.trackandtrace.Mail

/**
 * What a trusted mail's dialog shows: the mail's images and discount offers.
 */
data class TrustedConfiguration(val images: List<TrustedDialogImageEntity>, val discountOffers: List<TrustedDialogDiscountOfferEntity>)

class TrustedDialogRepo(private val mailDatabase: MailDatabase) {

    fun createTrustedConfiguration(mail: Mail): TrustedConfiguration {
        // Both DAO queries take a list of mail ids, so the single mail's list entity id is wrapped
        // in a one-element list that both queries reuse.
        val mailIds = listOf(mail.mailListEntity.id)
        return TrustedConfiguration(
            mailDatabase.trustedDialogImageDao().getImagesForMails(mailIds),
            mailDatabase.trustedDialogDiscountOfferDao().getDiscountOffersForMails(mailIds),
        )
    }
}
