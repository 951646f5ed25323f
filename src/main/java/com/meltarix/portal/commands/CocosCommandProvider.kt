package com.meltarix.portal.commands

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.fasterxml.jackson.databind.JsonNode
import com.meltarix.portal.android.cocos.CocosCommunicator
import com.meltarix.portal.android.cocos.model.context.CocosContextBuilder
import com.meltarix.portal.android.mail.trusteddialog.network.TrustedDialogCocosConfiguration
import com.meltarix.portal.appmon.MailAppMonProxy
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.faq.FAQConfigDocument
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import de.web.mobile.android.mail.R
import kotlin.random.Random

/**
 * The downloads of the app's remote config documents: the app config, the FAQ and the
 * trusted-dialog config, each asked for with this device's context.
 */
class CocosCommandProvider(
    private val context: Context,
    private val communicator: CocosCommunicator,
    private val configBlocks: Set<ConfigBlock<ConfigDocument>>,
    private val faqConfigBlocks: Set<ConfigBlock<FAQConfigDocument>>,
    private val preferences: SharedPreferences,
    private val appMonProxy: MailAppMonProxy,
) {

    /**
     * Each call builds a new configuration, so the bucket, package info and device class are read
     * at that moment.
     */
    fun getCocosConfigCommand() =
        CocosConfigCommand(communicator, configuration(CONFIG_BUNDLE_ID), ConfigDocument::class.java, configBlocks, appMonProxy)

    fun getFAQConfigCommand() =
        CocosConfigCommand(communicator, configuration(FAQ_BUNDLE_ID), FAQConfigDocument::class.java, faqConfigBlocks, appMonProxy)

    /**
     * No block keeps a part of the trusted-dialog document yet: the command only downloads it.
     */
    fun getTrustedDialogConfigCommand() =
        CocosConfigCommand(communicator, configuration(TRUSTED_DIALOG_BUNDLE_ID), JsonNode::class.java, emptySet(), appMonProxy)

    /**
     * As the trusted-dialog config, the onboarding wizard's is only downloaded.
     */
    fun getOnboardingWizardConfigCommand() =
        CocosConfigCommand(communicator, configuration(ONBOARDING_WIZARD_BUNDLE_ID), JsonNode::class.java, emptySet(), appMonProxy)

    /**
     * A smallestScreenWidthDp of 600 or more counts as "tablet". The smallest width does not
     * change on rotation, so the class stays stable per device.
     */
    private fun configuration(bundleId: String) = TrustedDialogCocosConfiguration(
        endpointUrl = context.getString(R.string.cocos_base_url),
        bundleId = bundleId,
        deviceClass = if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone",
        packageInfo = packageInfo(),
        bucket = bucket(),
        contextBuilder = CocosContextBuilder(),
    )

    /**
     * Null when the app's own package can't be found; the configuration then carries no package
     * info.
     */
    private fun packageInfo(): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * The device's bucket for staged roll-outs: drawn once, between 0 and 1, and kept.
     */
    private fun bucket(): Float {
        // Random.nextFloat is in [0, 1). apply writes to disk later but updates the in-memory
        // preferences at once, so the read below sees the drawn value.
        if (!preferences.contains(BUCKET)) preferences.edit().putFloat(BUCKET, Random.nextFloat()).apply()
        return preferences.getFloat(BUCKET, 0f)
    }

    /**
     * Changing BUCKET makes every device draw a new bucket; changing a bundle id requests a
     * different document.
     */
    private companion object {
        const val CONFIG_BUNDLE_ID = "mail-config"
        const val FAQ_BUNDLE_ID = "mail-faq"
        const val TRUSTED_DIALOG_BUNDLE_ID = "mail-trusted-dialog"
        const val ONBOARDING_WIZARD_BUNDLE_ID = "mail-onboarding-wizard"
        const val BUCKET = "cocos.bucket"
    }
}
