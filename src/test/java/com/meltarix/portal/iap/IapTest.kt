/*
 * Robolectric test of IapWrapper and EntryPointProvider against offers set on InAppPurchaseApi. An
 * entry point is available only while an offer is set for its name, and the tracking labels are
 * built from that offer's campaign and variant. Offers set here persist until tearDown clears
 * them.
 */
package com.meltarix.portal.iap

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.inapppurchase.api.InAppPurchaseApi
import com.meltarix.portal.android.inapppurchase.persistence.entities.TrackingInfo
import com.meltarix.portal.mail.maillist.iap.EntryPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IapTest {

    private val upsell = EntryPoint("mail_upsell")

    /**
     * Clears both offers after each test, so later tests start with none set.
     */
    @After
    fun tearDown() = listOf("mail_upsell", "mail_upsell_int").forEach { InAppPurchaseApi.setOfferForTest(it, null) }

    @Test
    fun entryPointsAreAvailableAsTheFacadeOffersThemPerAccountWithTheirTrackingLabel() {
        val iap = IapWrapper()
        assertFalse(iap.isEntryPointAvailableBlocking("mail_upsell"))
        // With no offer set, there is no tracking label.
        assertNull(iap.getTrackingLabelsForEntryPoint(false, upsell))

        InAppPurchaseApi.setOfferForTest("mail_upsell_int", TrackingInfo(campaign = "spring", variant = ""))
        InAppPurchaseApi.setOfferForTest("mail_upsell", TrackingInfo(campaign = "spring", variant = "b"))
        val gmxCom = Account("user@gmx.com", "user@gmx.com", 2, "US")
        val webDe = Account("user@web.de", "user@web.de", 1, "DE")
        // The two accounts differ in their third and fourth arguments; the first maps to the
        // "mail_upsell_int" entry point, the second to "mail_upsell".
        assertEquals(listOf("mail_upsell_int", "mail_upsell"), listOf(gmxCom, webDe).map { EntryPointProvider().getEntryPointForAccount(it, upsell) })
        assertTrue(iap.isEntryPointAvailableBlocking(EntryPointProvider().getEntryPointForAccount(gmxCom, upsell)))
        // With false the label carries variant b of the mail_upsell offer. With true it is
        // campaign=spring alone, which matches the mail_upsell_int offer with its empty variant.
        assertEquals("campaign=spring&variant=b", iap.getTrackingLabelsForEntryPoint(false, upsell))
        assertEquals("campaign=spring", iap.getTrackingLabelsForEntryPoint(true, upsell))
    }
}
