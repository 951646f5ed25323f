package com.meltarix.portal.trackandtrace

import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.trackandtrace.Order
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModule
import com.meltarix.portal.android.mail.trackandtrace.paging.NetworkState
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.idleUntil
import com.meltarix.portal.login.signIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackAndTraceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val mailDatabase = ComponentProvider.getApplicationComponent().getMailDatabase()
    private val component = TrackAndTraceModule.trackAndTraceComponent
    private val repo = component.trackAndTraceRepo
    private lateinit var accountId: AccountId

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * The shopper's mailbox holds the order's mail and a single shopping mail, not synced yet; the
     * track-and-trace stand-in holds an order with a shipment and its history, the single mail, and
     * 31 orders more.
     */
    @Before
    fun setUp() {
        accountId = signIn(app, "shopper")
        val mails = listOf("order-mail", "single").map { id ->
            JSONObject().put("mailURI", "../../Mail/$id").put("body", "<p>$id</p>")
                .put("mailHeader", JSONObject().put("from", "Shop <shop@example.com>").put("subject", id).put("date", 5000L))
                .put("attribute", JSONObject().put("folderIdentifier", "INBOX").put("internalDate", 5000L))
        }
        val inbox = JSONObject().put("id", "INBOX").put("name", "INBOX").put("type", "INBOX")
        StubReader.post("/mailrest/_set/shopper", JSONObject().put("folders", JSONArray(listOf(inbox))).put("mails", JSONArray(mails)).toString())
        io { MailSyncModule.mailSyncComponent.listSmartFolderOperation.execute(accountId.uuid, false) }
        val shipment = JSONObject().put("shipmentId", "s1").put("trackingNumber", "TN1").put("carrierCode", "dhl").put("status", "transit")
        val order = JSONObject().put("genericOrderId", "o1").put("type", "order").put("referenceId", "o1").put("shopName", "Shop")
            .put("orderNumber", "42").put("modificationTime", 9000L).put("unreadMailCount", 1)
            .put("mailUids", JSONArray(listOf("../../Mail/order-mail"))).put("shipments", JSONArray(listOf(shipment)))
        val single = JSONObject().put("genericOrderId", "g-single").put("type", "mail").put("referenceId", "single")
            .put("modificationTime", 8000L).put("mailUids", JSONArray(listOf("../../Mail/single")))
        val more = (1..31).map { JSONObject().put("genericOrderId", "more$it").put("type", "order").put("referenceId", "more$it").put("modificationTime", 1000L - it) }
        val history = JSONArray(listOf(1000L to "shipped", 2000L to "delivered").map { (time, status) -> JSONObject().put("timestamp", time).put("status", status) })
        val orders = JSONObject().put("genericOrders", JSONArray(listOf(order, single) + more)).put("trackingHistories", JSONObject().put("s1", history))
        assertEquals(204, StubReader.post("/trackandtrace/_set/shopper", orders.toString()))
    }

    private fun storedMailUids() = io { mailDatabase.mailDao().getAllRemoteMailUuids(accountId.uuid) }

    @Test
    fun syncsTheFirstPageOfOrdersWithTheirMailsShipmentsAndHistories() {
        val state = repo.synchroniseGenericOrders(accountId.uuid, emptySet())
        state.observeForever { }
        idleUntil { state.value != null && state.value != NetworkState.LOADING }
        assertEquals(NetworkState.LOADED, state.value)

        val metas = io { repo.getAllOrders(accountId.uuid) }
        assertEquals(30, metas.size)
        assertEquals(listOf("o1", "g-single"), metas.take(2).map { it.genericOrderId })
        assertTrue(storedMailUids().containsAll(listOf("../../Mail/order-mail", "../../Mail/single")))
        val order = io { component.trackAndTraceDatabase.genericOrderDao().getGenericOrderWithShipments("o1") }
        assertEquals(listOf("TN1"), order.shipments.map { it.trackingNumber })
        assertEquals(listOf("delivered", "shipped"), io { component.trackAndTraceDatabase.trackingDao().getTrackingHistory("s1") }.map { it.status })
    }

    @Test
    fun findsTheOrderOfAMail() {
        io { repo.synchronise(accountId.uuid, "../../Mail/order-mail") }
        val order = runBlocking { repo.getOrderForMail(accountId.uuid, "../../Mail/order-mail").first() } as Order
        assertEquals("o1", order.orderId)
        assertEquals("Shop", order.shopName)
        assertEquals(listOf("delivered", "shipped"), order.shipments.single().trackingHistory.map { it.status })
    }

    @Test
    fun favoritesDeletesAndRestoresAnOrdersMails() {
        io { repo.synchronise(accountId.uuid, "../../Mail/order-mail") }
        val mailUids = listOf("../../Mail/order-mail")
        fun mail() = io { mailDatabase.mailDao().getMailByRemoteId(accountId.uuid, mailUids.single()) }
        io { repo.setFavoriteState(accountId.id, mail().id, true) }
        assertTrue(mail().isStarred)

        io { repo.markToBeDeleted(accountId.id, "o1", mailUids) }
        assertEquals(1, mail().isHidden)
        assertEquals(listOf("o1"), io { component.trackAndTraceDatabase.genericOrderMetaDao().getOrderIdsMarkedToDelete(accountId.uuid) })

        io { repo.setFavoriteState(accountId.id, mail().id, false) }
        io { repo.undoDelete(accountId.id, listOf("o1"), mailUids, mailUids) }
        assertEquals(0, mail().isHidden)
        assertTrue(mail().isStarred)
        assertFalse(io { component.trackAndTraceDatabase.genericOrderMetaDao().getOrderIdsMarkedToDelete(accountId.uuid) }.contains("o1"))
    }
}
