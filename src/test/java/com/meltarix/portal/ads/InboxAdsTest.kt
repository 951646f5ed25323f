/*
 * Robolectric tests of the inbox ad flow from end to end: ads are switched on through the
 * AdvertisementConfigBlock, served by posting to the test server's /smadi/_set, fetched by the
 * InboxAdsRetriever, kept in the inbox ad Room database and merged as rows into the mail list.
 * setUp saves an account named after the running test, an inbox folder and three mails dated 1000,
 * 2000 and 3000, then enables ads. The queries helper reads back every request the server received
 * and keeps only this account's, matched on external_uid, so requests made in other tests are not
 * counted.
 */
package com.meltarix.portal.ads

import com.meltarix.portal.StubReader
import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.inboxad.InboxAdItem
import com.meltarix.portal.ads.inboxad.InboxAdMailListInserter
import com.meltarix.portal.ads.inboxad.MailItem
import com.meltarix.portal.android.database.utils.Generator
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper
import com.meltarix.portal.android.mail.smadi2.Smadi2Module
import com.meltarix.portal.android.mail.smadi2.model.GetInboxAdsRequest
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.ConfigDocument.Advertisement
import com.meltarix.portal.database.orm.toMail
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.login.signIn
import com.meltarix.portal.manager.AdvertisementConfigBlock
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MessageType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InboxAdsTest {

    /**
     * Supplies the running test's method name, which names the account and so keeps each test's
     * accounts and requests apart.
     */
    @get:Rule
    val testName = TestName()

    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentProvider.getApplicationComponent()
    private val mailDatabase = component.getMailDatabase()
    private val adDao = component.getInboxAdRoomDatabase().inboxAdDao()
    /**
     * Taken once per test instance as the base for the ads' expiry times.
     */
    private val now = System.currentTimeMillis()
    private lateinit var account: Account
    /**
     * The id of the folder created in setUp, needed both to insert the mails and to query the rows
     * merged into it.
     */
    private var inboxId = 0L

    /**
     * Runs suspending and database work on Dispatchers.IO and blocks the test thread until it
     * returns its result.
     */
    private fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

    @Before
    fun setUp() {
        account = Account("${testName.methodName}@web.de", testName.methodName, 1, "DE").also { it.save(component.getPreferences()) }
        inboxId = io {
            // The id the insert returns becomes inboxId.
            mailDatabase.folderDao().insert(Generator.folderEntity(accountId = account.id, accountUid = account.uuid, type = 0))
        }
        // The three mail dates are the positions between which ads get merged, newest first: 3000,
        // 2000, 1000.
        listOf(3000L, 2000L, 1000L).forEach { date ->
            io {
                mailDatabase.mailDao().insert(
                    Generator.mailEntity(id = 0, remoteMailUid = "m$date", accountId = account.id, accountUid = account.uuid, folderId = inboxId, internalDate = date),
                )
            }
        }
        // Ads start enabled for the inbox only: no smart categories, no prebid and no loading on
        // entering a folder.
        configureAds()
    }

    /**
     * Persists a whole config document, so each call also sets every inbox-ad option it is not
     * given back to its default.
     */
    private fun configureAds(enabled: Boolean = true, categories: String = "", preBid: Boolean = false, onEntering: Boolean = false) =
        component.getConfigBlocks().filterIsInstance<AdvertisementConfigBlock>().single().persistConfiguration(
            ConfigDocument(
                advertisement = Advertisement(
                    inboxAd = Advertisement.InboxAd(
                        enabled = enabled, enabledSmartCategories = categories, fetchAdsOnEnteringSmartCategory = onEntering,
                        criteoInboxAdJson = Advertisement.CriteoInboxAd(criteoPreBidEnabled = preBid, criteoPublisherId = "publisher"),
                    ),
                ),
            ),
        )

    /**
     * Builds one served ad in the JSON shape the server answers with; a null sender also leaves
     * out the subject, and the delete tracking URL ends in the account uuid and the position, so a
     * deletion can be found in what the tracking endpoint received.
     */
    private fun ad(position: Int?, sender: String? = "Shop", type: String? = null, expiresAt: Long = now + 3_600_000, fallback: String? = null) =
        JSONObject().put("position", position).put("contentUrl", "http://ads.example/$position").put("sender", sender)
            .put("subject", if (sender == null) null else "Offer $position").put("type", type).put("expiresAt", expiresAt)
            .put("measurePoints", JSONObject().put("deleteUrls", JSONArray().put("http://127.0.0.1:18080/adtracking/delete/${account.uuid}/$position")))
            .put("adImages", JSONObject().put("contents", JSONArray().put(JSONObject().put("adImage", "http://ads.example/$position.png"))))
            .put("fallback", fallback?.let(::JSONObject))
            .put("icons", JSONObject().put("highUri", "http://ads.example/$position-high.png").put("avatarIconUri", "http://ads.example/$position-avatar.png"))

    /**
     * Sets what the server answers for one section; adUnit fills the prebid ad unit in the answer,
     * which a later download bids again.
     */
    private fun serveAds(section: String, vararg ads: JSONObject, adUnit: String = "") = StubReader.post(
        "/smadi/_set",
        JSONObject().put("section", section).put("inboxAds", JSONArray(ads.toList()))
            .put("criteoConfig", JSONObject().put("prebiddingAdUnit", adUnit)).toString(),
    )

    /** The ad requests this test's account made, oldest first. */
    private fun queries(): List<JSONObject> = JSONArray(StubReader.read("/smadi/_received")).let { all ->
        (0 until all.length()).map(all::getJSONObject).filter { it.optString("external_uid") == account.hashedAccountId }
    }

    /**
     * Empties the account's refresh-timeout preferences, so the next retrieval downloads again
     * instead of waiting.
     */
    private fun clearRefreshTimeouts() = app.getSharedPreferences("NativeMessageAdspRref${account.uuid}", 0).edit().clear().commit()

    /**
     * Every ad stored for this account, read on IO.
     */
    private fun storedAds() = io { adDao.getAllInboxAdByAccountUuidBlocking(account.uuid) }

    /**
     * Marks the account's smart inbox permission as valid; smart-category sections are only
     * requested with it.
     */
    private fun grantSmartInbox() = app.getSharedPreferences("smart_inbox_permissions", 0).edit()
        .putString("${account.uuid}.SI_SMART_INBOX", "VALID").commit()

    @Test
    fun adRequestIsTargetedByDeviceNetworkAndAppAndPersonalKeysOnlyWithoutOptOut() {
        serveAds("app_and/inbox")
        // single() below makes sure one sync retrieval sends exactly one request.
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }

        val query = queries().single()
        assertEquals("app_and/inbox", query.getString("p.section"))
        assertEquals(listOf("and", "7051002", "webde", "webde", "app", "mail"),
            listOf("p.sys", "p.app-version", "p.portal", "p.account_brand", "p.deviceclient", "p.category").map(query::getString))
        assertEquals("portrait", query.getString("p.device-orientation"))
        assertTrue(query.has("p.network-rat") && query.has("p.vpw") && query.has("p.sdk_google"))
        // This request is opted out: optout is 1 and the personal hid key is absent.
        assertEquals("1", query.getString("p.optout"))
        assertFalse(query.has("p.hid"))

        // Building the targeting map directly shows the personal keys: the hash "hash" appears
        // under both hid and external_uid.
        val provider = AditionTargetingProvider(DeviceTargetingHelper(component.getMailApplication(), ConnectivityManagerWrapper(app)), ApplicationHelper())
        val personal = provider.provideAditionTargetingMap(AdTargeting("s", "inline", "list", "hash", "webde", 0, true, false))
        assertEquals(listOf("hash", "hash", "1", "1", "0"), listOf("hid", "external_uid", "uids", "sdk_google", "sdk_criteo").map(personal::get))
    }

    @Test
    fun sectionAdsAreValidatedStoredWithImagesAndRefreshedOnlyAfterTheTimeout() {
        // A fallback ad without a position, to be nested inside the typed ad.
        val googleFallback = ad(position = null, sender = "Fallback").toString()
        // Served out of position order: ad 2 is plain, ad 1 is typed and carries the fallback, ad
        // 3 has no sender.
        serveAds(
            "app_and/inbox", ad(2), ad(1, sender = null, type = "google", fallback = googleFallback), ad(3, sender = null),
            adUnit = "unit-1",
        )
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }

        val ads = storedAds()
        // The plain ad without a sender is dropped, while the typed one is kept with a sender
        // taken from its type; stored order puts the typed ad, its fallback, then ad 2.
        assertEquals(listOf("Google" to MessageType.GOOGLE, "Fallback" to MessageType.EMAIL_AD, "Shop" to MessageType.EMAIL_AD),
            ads.map { it.sender to it.type })
        // The fallback points back to the typed ad through parentAdUid.
        assertEquals(ads[0].uuid, ads[1].parentAdUid)
        // A plain ad takes its avatar icon as imageUrl and keeps the high icon apart.
        assertEquals("http://ads.example/2-avatar.png" to "http://ads.example/2-high.png", ads[2].imageUrl to ads[2].highUri)
        assertTrue(ads[1].isFallbackAd)
        assertEquals(1, queries().size)

        // The saved refresh timeout holds off the next download.
        configureAds(preBid = true)
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        // Still a single request, although prebid has just been switched on.
        assertEquals(1, queries().size)

        // A later download bids the stored Criteo ad unit first.
        StubReader.post("/criteo/_set", """{"adUnit": "unit-1", "price": 0.0153}""")
        // Without this the saved timeout would again stop the download, and no bid would be sent.
        clearRefreshTimeouts()
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        val bidQuery = queries().last()
        assertEquals("unit-1", bidQuery.getString("p.criteo_prebidding_adunit"))
        // For this price the request carries 1.5, a hundred times 0.0153 with one decimal kept.
        assertEquals("1.5", bidQuery.getString("p.criteo_prebidding_price"))
    }

    @Test
    fun smartCategoriesLoadOnlyWithPermissionAndOnTheAllowListAndAdsArePurgedWhenSwitchedOff() {
        serveAds("app_and/newsletter", ad(1))
        configureAds(categories = "newsletter")
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        // Without smart inbox permission only the inbox section is asked for, although newsletter
        // is on the allow list.
        assertEquals(listOf("app_and/inbox"), queries().map { it.getString("p.section") })

        grantSmartInbox()
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        // With permission the allowed newsletter section follows the inbox in the same sync.
        assertEquals(listOf("app_and/inbox", "app_and/newsletter"), queries().map { it.getString("p.section") })
        // The newsletter ad is stored under the newsletter folder.
        assertEquals(listOf("newsletter"), storedAds().map { it.folder })

        // Entering the undefined smart folder (16) loads the inbox section, as the folder shares it.
        configureAds(onEntering = true)
        clearRefreshTimeouts()
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnDemand(account, 16) }
        assertEquals("app_and/inbox", queries().last().getString("p.section"))

        // Switching ads off makes the next sync delete every ad stored for the account.
        configureAds(enabled = false)
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        assertTrue(storedAds().isEmpty())
    }

    @Test
    fun folderAdsAreRenewedOnlyWhenTheOldestHasExpired() {
        grantSmartInbox()
        configureAds(categories = "newsletter")
        serveAds("app_and/newsletter", ad(1, expiresAt = now + 3_600_000))
        val retriever = component.getInboxAdsRetriever()

        // The expiry check works in the background, so the loop below waits up to thirty seconds
        // for both the stored ad and its saved refresh timeout.
        retriever.retrieveInboxAdsOnExpiryAdCheck(account.id, 10)
        val end = System.currentTimeMillis() + 30_000
        val refreshTimeouts = app.getSharedPreferences("NativeMessageAdspRref${account.uuid}", 0)
        while ((storedAds().isEmpty() || refreshTimeouts.all.isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(20)
        // The stored ad has not expired, so this check must not request again; the short sleep
        // leaves time for a request to appear if one were sent.
        retriever.retrieveInboxAdsOnExpiryAdCheck(account.id, 10)
        Thread.sleep(300)
        assertEquals(1, queries().size)

        // Served already expired this time.
        serveAds("app_and/newsletter", ad(1, expiresAt = now - 1))
        clearRefreshTimeouts()
        // With the timeouts cleared, the sync asks for the inbox and the newsletter section,
        // making requests 2 and 3.
        io { retriever.retrieveInboxAdsOnSync(account) }
        // The check now finds the oldest stored ad expired and asks again, making request 4.
        retriever.retrieveInboxAdsOnExpiryAdCheck(account.id, 10)
        // The condition ignores the text read and counts this account's requests itself, for up to
        // thirty seconds.
        StubReader.awaitRead("/smadi/_received") { queries().size == 4 }
        assertEquals(4, queries().size)
    }

    @Test
    fun adsAreMergedIntoTheMailListAtTheirPositions() {
        serveAds("app_and/inbox", ad(2), ad(4), ad(7))
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        // Writes the stored ads as rows of the inbox folder.
        io { component.getInboxAdDbInserter().refreshInboxAds(account) }

        val rows = io { mailDatabase.mailDao().getInboxAdsInImapFolder(inboxId) }.sortedByDescending { it.internalDate }
        // An ad row takes the date of the mail below it plus one: position 2 gets 2001 above the
        // mail at 2000, position 4 gets 1001; position 7 lies past the five rows and is left out.
        assertEquals(listOf("email" to 3000L, "email_ad" to 2001L, "email" to 2000L, "email_ad" to 1001L, "email" to 1000L),
            rows.map { it.mailType to it.internalDate })

        val inserter = InboxAdMailListInserter()
        val ad = Generator.inboxAdData(position = 0)
        // Positions count from 1 here: position 0 throws IndexOutOfBoundsException.
        assertTrue(runCatching { inserter.createListOfInboxAdsAndTimestamp(mutableListOf(MailItem(1)), listOf(ad)) }.exceptionOrNull() is IndexOutOfBoundsException)
        // Position 3 in a list of one mail produces no item.
        assertEquals(emptyList<InboxAdItem>(), inserter.createListOfInboxAdsAndTimestamp(mutableListOf(MailItem(1)), listOf(Generator.inboxAdData(position = 3))))
    }

    @Test
    fun expiredAdsAreDeletedWithTheirRowsThenReloadedAndADeletedAdIsTracked() {
        // One ad already expired and one still valid, so the deletion below has exactly one to
        // remove.
        serveAds("app_and/inbox", ad(1, expiresAt = now - 1), ad(2))
        io { component.getInboxAdsRetriever().retrieveInboxAdsOnSync(account) }
        io { component.getInboxAdDbInserter().refreshInboxAds(account) }
        val expired = storedAds().single { it.position == 1 }
        val deleter = component.getInboxAdDeleter()
        clearRefreshTimeouts()

        // Removes the expired ad's mail row and its stored ad, and downloads again, giving the
        // second request as the timeouts were cleared.
        io { deleter.deleteExpiredInboxAdsBlocking(account, Folder.ImapFolder(inboxId)) }

        assertTrue(io { mailDatabase.mailDao().getInboxAdsInImapFolder(inboxId) }.none { it.remoteMailUid == expired.uuid })
        assertNull(io { adDao.getInboxAdByUuid(expired.uuid) })
        assertEquals(2, queries().size)

        // Rewrites the rows so the kept ad has a mail row to delete through.
        io { component.getInboxAdDbInserter().refreshInboxAds(account) }
        val kept = storedAds().single { it.position == 2 }
        io { deleter.deleteInboxAd(mailDatabase.mailDao().getInboxAdsInImapFolder(inboxId).single { it.remoteMailUid == kept.uuid }.toMail()) }

        // The deletion is reported to the ad's delete URL, ending in the account uuid and position
        // 2; it is polled for up to thirty seconds.
        StubReader.awaitRead("/adtracking/_received") { it.contains("delete/${account.uuid}/2") }
        val deleted = io { adDao.getInboxAdByUuid(kept.uuid) }!!
        // An ad the user deleted stays in the ad table, flagged read and deleted, unlike an
        // expired one.
        assertTrue(deleted.read && deleted.deleted)
    }

    @Test
    fun smadi2RequestCarriesItsModelsAndHeaders() {
        // Signs in a fresh account, named after this test, whose uuid selects the communicator
        // below.
        val accountId = signIn(app, "smadi2-${testName.methodName}")

        // The communicator is called directly with a dummy request, bypassing the retriever.
        val response = Smadi2Module.getComponent().provideModuleAdapter().getSmadi2Communicator(accountId.uuid)
            .getInboxAds(GetInboxAdsRequest.dummyRequest(), true)

        assertTrue(response.isSuccessful)
        // The last request received is the one just sent.
        val received = JSONArray(StubReader.read("/inboxads/_received")).let { it.getJSONObject(it.length() - 1) }
        val headers = received.getJSONObject("headers")
        assertEquals("application/vnd.1and1.mms.inboxadrequest-v1+json", headers.getString("Content-Type"))
        assertEquals("application/vnd.1and1.mms.inboxadresponse-v1+json", headers.getString("Accept"))
        // The token must be present and must not start with n, which a token printed as null
        // would.
        assertTrue(headers.getString("Authorization").matches(Regex("Bearer [^n].+")))
        val body = received.getJSONObject("body")
        assertTrue(body.getBoolean("onlyDebugAdition"))
        assertEquals("app_and/inbox", body.getJSONObject("aditionContext").getString("section"))
        assertEquals("inboxad", body.getJSONObject("deviceContext").getJSONObject("app").getJSONArray("capabilities").getString(0))
        // JSONObject.NULL is treated as absent, so the advertising id value must be missing or
        // JSON null.
        assertNull(body.getJSONObject("deviceContext").getJSONObject("advertisingId").opt("value").takeIf { it != JSONObject.NULL })
    }
}
