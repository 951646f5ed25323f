/*
 * Wraps one module's ModuleApi so the host can drive it through the Push, Settings, Fragments and
 * AccountEvents interfaces, plus a few extra calls. Creating the adapter initialises the module
 * immediately: a MailHostApi is built for the module type and passed to onCreate, and the feature
 * map is read afterwards. Every interface method then forwards to the matching part of moduleApi
 * (push, settings, fragments or accountEventsHandler) and returns that part's result unchanged.
 * The tab name, icon and enabled flag are stored as given for callers to read.
 */
package com.meltarix.portal.modules

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

class ModulesAdapter(
    private val moduleApi: ModuleApi,
    context: Context,
    val isEnabled: Boolean,
    val moduleType: ModuleType,
    val tabName: String,
    val tabIcon: Int)
    : Push, Settings, Fragments, AccountEvents
{

    // Assigned once in init, after onCreate has run. It holds the map moduleApi.moduleFeatures
    // returned at that moment.
    val moduleFeatures: Map<ModuleFeature, ModuleFeatureApi>

    init {
        val hostApi = MailHostApi(context, moduleType)
        // onCreate runs for disabled modules too. The enabled flag is passed along, so any adapter
        // that is constructed starts its module.
        moduleApi.onCreate(context, hostApi, isEnabled)
        moduleFeatures = moduleApi.moduleFeatures
    }

    // Each override below adds no logic of its own. Results, nulls and exceptions come straight
    // from the module's push, settings, fragments or account-events object.
    override fun registerPush(token: String) = moduleApi.push.registerPush(token)

    override fun handlePushMessage(intent: Intent) = moduleApi.push.handlePushMessage(intent)

    override fun isFCMRequired(): Boolean = moduleApi.push.isFCMRequired()

    override fun getIntentToSettingsActivity(context: Context) = moduleApi.settings.getIntentToSettingsActivity(context)

    override fun getNavigationDrawerFragment(bundle: Bundle?) = moduleApi.fragments.getNavigationDrawerFragment(bundle)

    override fun getNavigationDrawerFragmentTag(): String = moduleApi.fragments.getNavigationDrawerFragmentTag()

    override fun getMainFragment(bundle: Bundle?) = moduleApi.fragments.getMainFragment(bundle)

    override fun onAccountDeleted(hostAccount: HostAccount) = moduleApi.accountEventsHandler.onAccountDeleted(hostAccount)

    override fun onAccountAdded(hostAccount: HostAccount) = moduleApi.accountEventsHandler.onAccountAdded(hostAccount)

    override fun onAccountSelected(hostAccount: HostAccount?) = moduleApi.accountEventsHandler.onAccountSelected(hostAccount)

    override fun onTokenRefreshed(hostAccount: HostAccount) = moduleApi.accountEventsHandler.onTokenRefreshed(hostAccount)

    // Read as a property of the module's push object and may be null.
    override fun getSupportedFCMType(): String? = moduleApi.push.supportedFCMType

    // Null when the module supplies no intent resolver.
    fun getIntentResolver(): IntentResolver? = moduleApi.intentResolver

    // Suspends, so it must be called from a coroutine. The host account may be null and is passed
    // on as it is.
    suspend fun getAttentionMessage(hostAccount: HostAccount?): AttentionMessage = moduleApi.getAttentionMessage(hostAccount)

    fun onAttentionMessageDisplayed(attentionMessageId: Int) = moduleApi.onAttentionMessageDisplayed(attentionMessageId)

    fun getLoginWizardSteps(hostAccount: HostAccount, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep> =
            moduleApi.getLoginWizardSteps(hostAccount, loginWizardHostCallback)

    fun getIAPConfig() = moduleApi.iapConfig

    // Hands the host activity to the module once the activity has been created.
    fun onHostActivityCreated(activity: AppCompatActivity) {
        moduleApi.onHostActivityCreated(activity)
    }

    fun onPinLockingConfigured(configured: Boolean?) {
        moduleApi.onPinLockingConfigured(configured!!)
    }

}
