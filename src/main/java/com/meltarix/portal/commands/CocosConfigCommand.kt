package com.meltarix.portal.commands

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.meltarix.portal.android.cocos.CocosCommunicator
import com.meltarix.portal.android.cocos.CocosConfiguration
import com.meltarix.portal.appmon.AppMonEvents
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.cocosconfig.ConfigBlock
import java.io.IOException
import timber.log.Timber

/**
 * Downloads one config document and hands it to every block that persists a part of it.
 */
class CocosConfigCommand<T>(
    private val communicator: CocosCommunicator,
    private val configuration: CocosConfiguration,
    private val documentType: Class<T>,
    private val configBlocks: Set<ConfigBlock<T>>,
    private val appMonProxy: MailAppMonProxy,
) {

    /**
     * True when the document was downloaded and persisted; a failure is logged and reported to
     * AppMon, and the stored config stays as it was.
     */
    fun doCommand(): Boolean {
        val document = try {
            // Jackson's parse and mapping errors are IOExceptions too, so a malformed document
            // fails like a failed download, and no block is touched.
            mapper.readValue(communicator.fetchDocument(configuration), documentType)
        } catch (e: IOException) {
            Timber.w(e, "Config %s could not be downloaded", configuration.getCocosBundleId())
            appMonProxy.sendEvent(AppMonEvents.CONFIG_DOWNLOAD_FAILED, e.toString())
            return false
        }
        // All blocks persist before any hook runs, so each hook sees every block's new values.
        configBlocks.forEach { it.persistConfiguration(document) }
        configBlocks.forEach { it.postConfigHook() }
        appMonProxy.sendEvent(AppMonEvents.CONFIG_DOWNLOADED)
        return true
    }

    private companion object {
        /**
         * Unknown properties are ignored, so fields the server adds don't fail the whole document.
         * The one mapper is shared by all commands.
         */
        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
