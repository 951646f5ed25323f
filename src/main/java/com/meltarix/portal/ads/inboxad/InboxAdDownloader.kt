/*
 * Fetches inbox ads for one account and targeting section from SmAdi and stores them in the Room
 * database. downloadInboxAdsBlocking checks a stored timeout first. It then calls
 * callSmadiAndSaveResponse directly, or goes through handleCriteoPreBidding when the Criteo
 * pre-bidding feature is on and an ad unit is known for the folder. Each SmAdi response also
 * carries the pre-bidding ad unit, which is stored and then read on the next download. The folder
 * key is the targeting section with its "app_and/" prefix removed, and both the lookup and the
 * storage paths use it.
 */
package com.meltarix.portal.ads.inboxad

import android.database.sqlite.SQLiteConstraintException

import com.criteo.publisher.Bid
import com.meltarix.portal.account.Account
import com.meltarix.portal.ads.AdCommandHelper
import com.meltarix.portal.ads.AditionTargetingProvider
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.entities.AccountPreBiddingAdUnitEntity
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.appmon.AppMonEvents
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.helper.AdvertisementHelper
import com.meltarix.portal.helper.AdvertisementHelperProvider
import com.meltarix.portal.mail.maillist.ads.CriteoInboxAdLoader
import com.meltarix.portal.mail.maillist.ads.CriteoWrapper
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.util.TimeProvider

import java.text.DecimalFormat

import kotlinx.coroutines.runBlocking

import timber.log.Timber

class InboxAdDownloader(
    private val advertisementHelperProvider: AdvertisementHelperProvider,
    private val inboxAdPreferences: InboxAdPreferences,
    private val mailAppMonProxy: MailAppMonProxy,
    private val mailRepository: MailRepository,
    private val smAdiCommunicator: SmAdiCommunicator,
    private val aditionTargetingProvider: AditionTargetingProvider,
    private val inboxAdResponseConverter: InboxAdResponseConverter,
    private val inboxAdRoomDatabase: InboxAdRoomDatabase,
    private val timeProvider: TimeProvider,
    private val featureManager: FeatureManager,
    private val crashManager: CrashManager,
    private val criteoWrapper: CriteoWrapper
) {
    private val adHelper = AdCommandHelper()

    /**
     * Blocks the caller until the whole download-and-store path finishes, and exceptions from the
     * SmAdi call or from persisting reach the caller.
     */
    @Throws(InterruptedException::class)
    fun downloadInboxAdsBlocking(
        account: Account,
        targetingSection: String,
        onDemandTestEnabled: Boolean = false,
        forceSmAdiCall: Boolean = false
    ) {
        runBlocking {
            val timeOut = inboxAdPreferences.getInboxAdTimeOut(account.uuid, targetingSection)
            // The comparison is strict: with a stored timeout of 1000, a time of 1500 downloads,
            // but a time of exactly 1000 does nothing unless forceSmAdiCall is set.
            if (timeProvider.getCurrentTimeMillis() > timeOut || forceSmAdiCall) {
                val params = mutableMapOf<String, String>()
                // The special profile parameter is only added for on-demand tests.
                if (onDemandTestEnabled) params["special"] = "22"

                if (!featureManager.isFeatureActivatedForAccount(
                        account,
                        FeatureEnum.CRITEO_INBOX_AD_PRE_BIDDING
                    )
                ) {
                    callSmadiAndSaveResponse(account, params, targetingSection)
                } else {
                    val adUnit = getAdUnitIdForInboxListCategory(account, targetingSection)

                    // The ad unit parameter is sent even when empty, which happens when no
                    // previous response stored an ad unit for this account and folder; in that
                    // case no bid is requested.
                    params[AditionTargetingProvider.TARGETING_CRITEO_PRE_BIDDING_AD_UNIT] = adUnit
                    if (adUnit.isEmpty())
                        callSmadiAndSaveResponse(account, params, targetingSection)
                    else
                        handleCriteoPreBidding(account, adUnit, params, targetingSection)
                }
            }
        }
    }

    /**
     * Reads the ad unit that persistPreBiddingAdUnit saved from an earlier SmAdi response, keyed
     * by account uuid and folder, and returns an empty string when none exists.
     */
    private suspend fun getAdUnitIdForInboxListCategory(
        account: Account,
        targetingSection: String
    ): String {
        return inboxAdRoomDatabase
            .accountPreBiddingAdUnitDao()
            .getPreBiddingAdUnitByAccountUuidAndCategory(account.uuid, targetingSection.removePrefix("app_and/")) ?: ""
    }

    /**
     * A failed or missing bid never stops the SmAdi request; the request then goes out without a
     * price parameter.
     */
    private suspend fun handleCriteoPreBidding(
        account: Account,
        adUnitId: String,
        params: MutableMap<String, String>,
        targetingSection: String
    ) {
        try {
            runBlocking {
                val bid: Bid? = criteoWrapper.getBid(adUnitId)
                bid?.also {
                    // The bid is kept in a shared map keyed by ad unit so CriteoInboxAdLoader can
                    // look it up later.
                    CriteoInboxAdLoader.adUnitBidMap[adUnitId] = it
                    // The price is multiplied by 100 and formatted with at most one decimal: a
                    // price of 0.5 gives 50.0, which is sent as "50".
                    params[AditionTargetingProvider.TARGETING_CRITEO_PRE_BIDDING_PRICE] =
                        DecimalFormat("0.#").format(it.getPrice() * 100)
                }
            }
        } catch (e: Exception) {
            crashManager.submitHandledCrash(
                CriteoLoadBidException(e),
                "Loading the Criteo bid threw an exception"
            )
            Timber.e(e, "A problem occurred during Criteo bid loading")
        }
        callSmadiAndSaveResponse(account, params, targetingSection)
    }

    /**
     * The timeout is saved only as the last step, so if the download, conversion or persisting
     * throws, no new timestamp is recorded.
     */
    private suspend fun callSmadiAndSaveResponse(
        account: Account,
        extraParams: Map<String, String> = emptyMap(),
        targetingSection: String
    ) {
        val smAdiQueryParams = compileSmAdiQueryParams(
            advertisementHelperProvider.provideAdvertisementHelper(account.uuid),
            account,
            extraParams,
            targetingSection
        )

        Timber.d("SmAdi Query Params: %s", smAdiQueryParams)

        // For example, "app_and/inbox" becomes "inbox", while a section without the prefix stays
        // unchanged.
        val folderType = targetingSection.removePrefix("app_and/")

        val smAdiResponse = smAdiCommunicator.downloadInboxAds(
            account.toAccountId(),
            smAdiQueryParams,
        )

        val validInboxAdsResponses = inboxAdResponseConverter.convertInboxAdResponses(
            smAdiResponse.inboxAds,
            account.uuid,
            folderType
        )

        // This is the value getAdUnitIdForInboxListCategory returns on the next download for this
        // folder.
        persistPreBiddingAdUnit(account, folderType, smAdiResponse.criteoConfig.prebiddingAdUnit)
        persistInboxAds(account, validInboxAdsResponses, folderType)
        inboxAdPreferences.saveInboxAdTimeout(account.uuid, timeProvider.getCurrentTimeMillis(), targetingSection)
    }

    private fun compileSmAdiQueryParams(
        advertisementHelper: AdvertisementHelper,
        account: Account,
        extraParams: Map<String, String>,
        targetingSection: String? = null
    ) = run {

        // A null section falls back to the inbox targeting.
        val aditionTargetingMap = aditionTargetingProvider.provideAditionTargetingMap(
            advertisementHelper.getAdTargeting(
                targetingSection ?: "app_and/inbox",
                "inline",
                "list"
            )
        )

        InboxAdQueryBuilder()
            .setWi(adHelper.wi)
            .setExternalUid(account.hashedAccountId)
            .setTcString(account.tcString ?: "")
            .setAcString(account.acString ?: "")
            .putAllProfileParameters(extraParams + aditionTargetingMap)
            .build()
    }

    private suspend fun persistInboxAds(
        account: Account,
        validInboxAdsResponses: List<InboxAdResponseConverter.InboxAdDataWithImages>,
        folderType: String
    ) {
        // An empty response keeps the current ads, apart from an age-based cleanup when the
        // preferences allow it, and skips the swiped-ad cleanup below.
        if (validInboxAdsResponses.isEmpty()) {
            if (inboxAdPreferences.canDeleteOldInboxAdIfResponseIsEmpty()) {
                inboxAdRoomDatabase.inboxAdDao().deleteInboxAdsOlderThanDeletionInterval(
                    timeProvider.getCurrentTimeMillis(),
                    inboxAdPreferences.getOldInboxAdDeletionTimeOut()
                )
            }
            return
        }

        // The returned ids are paired with the responses by position, so the dao's list must
        // follow the order of the input list.
        val inboxAdIds = inboxAdRoomDatabase.inboxAdDao()
            .clearExistingInboxAdsAndInsertNewOnes(
                account.uuid,
                validInboxAdsResponses.map { it.adData },
                folderType
            )

        inboxAdIds.forEachIndexed { index, inboxAdId ->
            val images = validInboxAdsResponses[index].images
            val imagesToStore = images.map {
                InboxAdImage(
                    adId = inboxAdId,
                    imageUrl = it.imageUrl ?: "",
                    clickUrl = it.clickUrl,
                    trackingUrlsString = it.trackingUrls,
                    width = it.width,
                    height = it.height
                )
            }
            try {
                inboxAdRoomDatabase.inboxAdImageDao().insertInboxAdImages(imagesToStore)
            } catch (exception: SQLiteConstraintException) {
                // Foreign-key failures are logged and the loop moves on to the next ad. Any other
                // constraint error is rethrown, which aborts the update and leaves the timeout
                // unsaved.
                if (exception.message?.contains("SQLITE_CONSTRAINT_FOREIGNKEY") == true) {
                    Timber.e("Trying to store InboxAdImages for non-existing InboxAd: $exception")
                } else {
                    throw exception
                }
            }
        }

        // After new ads are stored, the account's swiped inbox ads are removed, and the app
        // monitoring event is sent only when the repository reports that something was deleted.
        if (mailRepository.deleteAllSwipedInboxAdsForAccount(account.id)) {
            mailAppMonProxy.sendEvent(AppMonEvents.INBOX_AD_DELETED_HIDDEN_INBOX_AD_WHILE_UPDATING)
        }
    }

    /**
     * Stores one ad unit per account and folder; the value is taken directly from the SmAdi
     * response's Criteo config.
     */
    private fun persistPreBiddingAdUnit(
        account: Account,
        category: String,
        preBiddingAdUnit: String
    ) {
        val accountPreBiddingAdUnit = AccountPreBiddingAdUnitEntity(
            accountUuid = account.uuid,
            category = category,
            adUnit = preBiddingAdUnit
        )
        inboxAdRoomDatabase.accountPreBiddingAdUnitDao().insertBlocking(accountPreBiddingAdUnit)
    }
}
