/*
 * Tests the track-and-trace repository and the orders list against a server that StubReader
 * answers for. Setup signs in a shopper, posts a mailbox with two mails in the orders virtual
 * folder and syncs it so both mails are stored, then posts 33 generic orders. The repository tests
 * sync orders and read back metadata, shipments, tracking histories and mail flags. The UI test
 * opens the orders folder from HostActivity, checks the retry row after a failed sync and the rows
 * shown after a retry, then drives the adapter's header and network-state updates directly. All
 * suspend calls run blocking on Dispatchers.IO through io.
 */
package com.meltarix.portal.trackandtrace

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.mail.maillist.view.MailListFragment
import com.meltarix.portal.mail.maillist.view.adapter.GoogleInboxAdViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.MailListHeaderViewHolder
import com.meltarix.portal.mail.maillist.view.adapter.MailListInboxAdViewHolder
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import com.meltarix.portal.android.mail.mailutils.SectionHeader
import com.meltarix.portal.android.mail.trackandtrace.Mail
import com.meltarix.portal.trackandtrace.ui.orders.DIFF_CALLBACK
import com.meltarix.portal.trackandtrace.ui.orders.EmptyItemViewHolder
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingRecyclerViewAdapter
import com.meltarix.portal.trackandtrace.ui.orders.NetworkStateItemViewHolder
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingItemViewHolder
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListFragment
import com.meltarix.portal.trackandtrace.ui.orders.ShoppingListMailItemViewHolder
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.main.MainFragment
import de.web.mobile.android.mail.R
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.account.data.AccountId
import com.meltarix.portal.android.mail.mailsync.MailSyncModule
import com.meltarix.portal.android.mail.mailsync.sync.MailSyncAccount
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
    /**
     * Provides both the repository and the track-and-trace database whose DAOs the tests query.
     */
    private val component = TrackAndTraceModule.trackAndTraceComponent
    private val repo = component.trackAndTraceRepo
    /**
     * Set in setUp before every test.
     */
    private lateinit var accountId: AccountId

    /**
     * Blocks the test thread until block finishes on the IO dispatcher, so each assertion sees
     * completed database work.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * The shopper's mailbox holds the order's mail and a single shopping mail in its orders category; the
     * track-and-trace stand-in holds an order with a shipment and its history, the single mail, and
     * 31 orders more.
     */
    @Before
    fun setUp() {
        accountId = signIn(app, "shopper")
        // Each pair holds a mail id and its date; the id serves as subject and body and forms the
        // mailURI "../../Mail/<id>" that orders name in mailUids.
        val mails = listOf("order-mail" to 6000L, "single" to 5000L).map { (id, date) ->
            JSONObject().put("mailURI", "../../Mail/$id").put("body", "<p>$id</p>")
                .put("mailHeader", JSONObject().put("from", "Shop <shop@example.com>").put("subject", id).put("date", date))
                .put("attribute", JSONObject().put("folderIdentifier", "INBOX").put("internalDate", date).put("virtualFolderIdentifiers", JSONArray(listOf("orders"))))
        }
        val inbox = JSONObject().put("id", "INBOX").put("name", "INBOX").put("type", "INBOX")
        // The "shopping" type is what the UI test later looks this folder up by.
        val orders = JSONObject().put("id", "orders").put("name", "orders").put("type", "shopping")
        val mailbox = JSONObject().put("folders", JSONArray(listOf(inbox))).put("virtualFolders", JSONArray(listOf(orders))).put("mails", JSONArray(mails))
        StubReader.post("/mailrest/_set/shopper", mailbox.toString())
        // Stores the two mails before any order refers to them.
        io { MailSyncModule.mailSyncComponent.listSmartFolderOperation.execute(accountId.uuid, false) }
        val shipment = JSONObject().put("shipmentId", "s1").put("trackingNumber", "TN1").put("carrierCode", "dhl").put("status", "transit")
        val order = JSONObject().put("genericOrderId", "o1").put("type", "order").put("referenceId", "o1").put("shopName", "Shop")
            .put("orderNumber", "42").put("modificationTime", 9000L).put("unreadMailCount", 1)
            .put("mailUids", JSONArray(listOf("../../Mail/order-mail"))).put("shipments", JSONArray(listOf(shipment)))
        val single = JSONObject().put("genericOrderId", "g-single").put("type", "mail").put("referenceId", "single")
            .put("modificationTime", 8000L).put("mailUids", JSONArray(listOf("../../Mail/single")))
        // Times run 999 down to 969, all below o1's 9000 and g-single's 8000, so those two sort
        // first under newest-first ordering.
        val more = (1..31).map { JSONObject().put("genericOrderId", "more$it").put("type", "order").put("referenceId", "more$it").put("modificationTime", 1000L - it) }
        // Shipped at 1000 and delivered at 2000; the tests expect delivered first, so histories
        // come back newest first.
        val history = JSONArray(listOf(1000L to "shipped", 2000L to "delivered").map { (time, status) -> JSONObject().put("timestamp", time).put("status", status) })
        val stored = JSONObject().put("genericOrders", JSONArray(listOf(order, single) + more)).put("trackingHistories", JSONObject().put("s1", history))
        // A 204 status confirms the orders were stored.
        assertEquals(204, StubReader.post("/trackandtrace/_set/shopper", stored.toString()))
    }

    /**
     * Remote uids of every mail stored for the shopper.
     */
    private fun storedMailUids() = io { mailDatabase.mailDao().getAllRemoteMailUuids(accountId.uuid) }

    @Test
    fun syncsTheFirstPageOfOrdersWithTheirMailsShipmentsAndHistories() {
        // Returns LiveData of the sync's network state; observing it forever keeps it active so
        // the value updates.
        val state = repo.synchroniseGenericOrders(accountId.uuid, emptySet())
        state.observeForever { }
        // Waits until the state has left LOADING, whichever way it ended.
        idleUntil { state.value != null && state.value != NetworkState.LOADING }
        assertEquals(NetworkState.LOADED, state.value)

        val metas = io { repo.getAllOrders(accountId.uuid) }
        // Of the 33 posted orders, only the first page of 30 is expected.
        assertEquals(30, metas.size)
        // Newest first: o1 at 9000, then g-single at 8000.
        assertEquals(listOf("o1", "g-single"), metas.take(2).map { it.genericOrderId })
        // The orders' mails must be in the mail database after the sync.
        assertTrue(storedMailUids().containsAll(listOf("../../Mail/order-mail", "../../Mail/single")))
        val order = io { component.trackAndTraceDatabase.genericOrderDao().getGenericOrderWithShipments("o1") }
        assertEquals(listOf("TN1"), order.shipments.map { it.trackingNumber })
        // The history of s1 comes back newest first: delivered at 2000 before shipped at 1000.
        assertEquals(listOf("delivered", "shipped"), io { component.trackAndTraceDatabase.trackingDao().getTrackingHistory("s1") }.map { it.status })
    }

    @Test
    fun findsTheOrderOfAMail() {
        // Syncs what belongs to this one mail uid instead of the full order list.
        io { repo.synchronise(accountId.uuid, "../../Mail/order-mail") }
        // first() takes the flow's current value; the cast is needed because an entry may also be
        // a mail entry.
        val order = runBlocking { repo.getOrderForMail(accountId.uuid, "../../Mail/order-mail").first() } as Order
        assertEquals("o1", order.orderId)
        assertEquals("Shop", order.shopName)
        assertEquals(listOf("delivered", "shipped"), order.shipments.single().trackingHistory.map { it.status })
    }

    @Test
    fun favoritesDeletesAndRestoresAnOrdersMails() {
        io { repo.synchronise(accountId.uuid, "../../Mail/order-mail") }
        val mailUids = listOf("../../Mail/order-mail")
        // Reads the row again on every call, so each assertion sees its current state.
        fun mail() = io { mailDatabase.mailDao().getMailByRemoteId(accountId.uuid, mailUids.single()) }
        io { repo.setFavoriteState(accountId.id, mail().id, true) }
        assertTrue(mail().isStarred)

        io { repo.markToBeDeleted(accountId.id, "o1", mailUids) }
        // isHidden is an Int flag, and 1 is expected after marking for deletion.
        assertEquals(1, mail().isHidden)
        assertEquals(listOf("o1"), io { component.trackAndTraceDatabase.genericOrderMetaDao().getOrderIdsMarkedToDelete(accountId.uuid) })

        // The mail is unstarred before the undo yet expected starred afterwards, so undoDelete is
        // expected to restore the starred state of the mails it is given.
        io { repo.setFavoriteState(accountId.id, mail().id, false) }
        io { repo.undoDelete(accountId.id, listOf("o1"), mailUids, mailUids) }
        assertEquals(0, mail().isHidden)
        assertTrue(mail().isStarred)
        assertFalse(io { component.trackAndTraceDatabase.genericOrderMetaDao().getOrderIdsMarkedToDelete(accountId.uuid) }.contains("o1"))
    }

    /**
     * Text of the TextView child with the given id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Describes each adapter position by its view holder type; a position that is not laid out has
     * no holder and falls to the else branch, which is why the UI test uses a tall screen.
     */
    private fun RecyclerView.rows() = (0 until adapter!!.itemCount).map { position ->
        when (val holder = findViewHolderForAdapterPosition(position)) {
            is MailListHeaderViewHolder -> "header ${holder.title?.text}"
            is ShoppingItemViewHolder -> "order ${holder.itemView.text(R.id.shopName)} ${(holder.itemView.findViewById<LinearLayout>(R.id.shipments).getChildAt(0) as? TextView)?.text}"
            is ShoppingListMailItemViewHolder -> "mail ${holder.itemView.text(R.id.subject)}"
            is MailListInboxAdViewHolder -> "ad ${holder.itemView.text(R.id.sender)}"
            is GoogleInboxAdViewHolder -> "google ${holder.itemView.findViewById<View>(R.id.googleAdContent).visibility == View.VISIBLE}"
            is NetworkStateItemViewHolder -> "retry ${holder.itemView.findViewById<View>(R.id.networkStateRetry).visibility == View.VISIBLE}"
            is EmptyItemViewHolder -> "empty"
            else -> "$holder"
        }
    }

    /**
     * The orders folder opens from the app's start; the stand-in fails first, so the list shows the
     * retry row. The retry brings an order of today and one of yesterday, the single mail, an order
     * mail not found, and the orders category's inbox ad and Google ad, under their headers.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    fun theOrdersListShowsOrdersMailsAndAdsUnderHeadersAndRetriesAFailedSync() {
        val appComponent = ComponentProvider.getApplicationComponent()
        // Ads are timestamped one day ahead.
        val tomorrow = System.currentTimeMillis() + 86_400_000L
        // Positions 1 and 2 in the shopping folder; the second is turned into a Google ad.
        val ads = listOf(Generator.inboxAdData(accountUid = accountId.uuid, position = 1, timestamp = tomorrow, folderType = "shopping"),
            Generator.inboxAdData(accountUid = accountId.uuid, position = 2, timestamp = tomorrow, folderType = "shopping").copy(type = MessageType.GOOGLE))
        io {
            val inbox = Folder.ImapFolder(mailDatabase.folderDao().getFolder(accountId.uuid, "INBOX")!!.id)
            // Runs preSync then sync on the inbox for the shopper's account.
            appComponent.getBaseFolderSync().run { MailSyncAccount(accountId.uuid, accountId.id).let { preSync(it, inbox); sync(it, inbox) } }
            // Replaces the account's shopping-folder ads with these two.
            appComponent.getInboxAdRoomDatabase().inboxAdDao().clearExistingInboxAdsAndInsertNewOnes(accountId.uuid, ads, "shopping")
        }
        // Waits until both mails are stored.
        idleUntil { storedMailUids().size == 2 }
        io { appComponent.getInboxAdDbInserter().refreshInboxAds(appComponent.getPreferences().getAccount(accountId.uuid)!!) }
        // The next track-and-trace request fails with 503, so the list that opens shows only the
        // retry row.
        StubReader.post("/trackandtrace/_set/shopper", """{"error": 503}""")
        val ordersFolder = io { Folder.VirtualFolder(mailDatabase.virtualFolderDao().getVirtualFolderByType(accountId.uuid, "shopping")!!.id) }
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val mainFragment = activity.getCurrentMainFragment() as MainFragment
        val shown = { mainFragment.childFragmentManager.findFragmentById(R.id.fragment_container) }
        // The main fragment starts on the mail list before the orders folder is selected.
        idleUntil { shown() is MailListFragment }
        mainFragment.getFolderSelectedListener().onFolderSelected(accountId.id, ordersFolder, 11)
        idleUntil { shown() is ShoppingListFragment }
        val list = shown()!!.requireView().findViewById<RecyclerView>(R.id.shoppingListRecyclerView)
        idleUntil { list.rows() == listOf("retry true") }
        assertEquals(listOf("retry true"), list.rows())

        val now = System.currentTimeMillis()
        val order = JSONObject().put("genericOrderId", "o1").put("type", "order").put("referenceId", "o1").put("shopName", "Shop")
            .put("modificationTime", now).put("shipments", JSONArray(listOf(JSONObject().put("shipmentId", "s1").put("trackingNumber", "TN1").put("carrierCode", "dhl").put("status", "transit"))))
        // One day older than o1, so it falls under the Yesterday header.
        val yesterday = JSONObject().put("genericOrderId", "o2").put("type", "order").put("referenceId", "o2").put("shopName", "Market").put("modificationTime", now - 86_400_000L)
        val single = JSONObject().put("genericOrderId", "g-single").put("type", "mail").put("referenceId", "single").put("modificationTime", 8000L).put("mailUids", JSONArray(listOf("../../Mail/single")))
        // A mail entry without mailUids, whose mail is not in the database; the expected rows show
        // an empty row for it.
        val missing = JSONObject().put("genericOrderId", "g-gone").put("type", "mail").put("referenceId", "gone").put("modificationTime", 7000L)
        StubReader.post("/trackandtrace/_set/shopper", JSONObject().put("genericOrders", JSONArray(listOf(order, yesterday, single, missing))).toString())
        // The retry row sits at position 0; clicking it requests the orders again and gets the new
        // answer.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.networkStateRetry).performClick()

        // Rows expected: Today header and o1 with its shipment text, Yesterday header and o2 with
        // no shipment, Older header with the single mail, the missing mail as an empty row, then
        // the inbox ad and a visible Google ad.
        val expected = listOf("header Today", "order Shop TN1: transit", "header Yesterday", "order Market null", "header Older", "mail single", "empty", "ad sender", "google true")
        idleUntil { list.rows() == expected }
        assertEquals(expected, list.rows())

        // Headers and the network row are notified at their own rows; the diff tells orders apart by all their fields.
        val adapter = list.adapter as ShoppingRecyclerViewAdapter
        // Records removals as "-position" and insertions as "+position", in the order they are
        // notified.
        val changes = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes += "+$positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes += "-$positionStart" }
        })
        // Before this call the headers sit at rows 0, 2 and 4; the new map places them at 0 and 3.
        adapter.updateMapOfSectionHeaders(mapOf(0 to SectionHeader.Today, 3 to SectionHeader.Older))
        adapter.setNetworkState(NetworkState.LOADING)
        // The old headers are removed from the end backwards (4, 2, 0), so no removal shifts a row
        // still to be removed; the new ones are inserted at 0 and 3, and LOADING adds the network
        // row at the last position.
        assertEquals(listOf("-4", "-2", "-0", "+0", "+3", "+${adapter.itemCount - 1}"), changes)
        // An order and a mail with different ids are not the same item.
        assertFalse(DIFF_CALLBACK.areItemsTheSame(Order("o1"), Mail("g", Generator.mailEntity(), emptyList())))
        // Same order id but a different shop name counts as changed content.
        assertFalse(DIFF_CALLBACK.areContentsTheSame(Order("o1", shopName = "Shop"), Order("o1", shopName = "Market")))
    }
}
