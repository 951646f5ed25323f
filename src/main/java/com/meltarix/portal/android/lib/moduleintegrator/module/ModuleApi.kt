package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

/**
 * A module of the host app (a tab such as mail, files or news): what the host asks of it. What a
 * module doesn't offer has a default here.
 */
interface ModuleApi {

    /**
     * Called once when the host sets the module up; [isEnabled] tells whether it shows as a tab.
     */
    fun onCreate(context: Context, hostApi: HostApi, isEnabled: Boolean) {}

    val moduleFeatures: Map<ModuleFeature, ModuleFeatureApi>
        get() = emptyMap()

    /**
     * These defaults are getters, so each read builds a new object. Keep a reference if the same
     * instance is needed.
     */
    val push: Push
        get() = object : Push {}

    val settings: Settings
        get() = object : Settings {}

    /**
     * The one member without a default: every module must supply its fragments.
     */
    val fragments: Fragments

    val accountEventsHandler: AccountEvents
        get() = object : AccountEvents {
            // The default handler ignores account selection, and its other callbacks fall back to
            // AccountEvents' no-op defaults.
            override fun onAccountSelected(hostAccount: HostAccount?) {}
        }

    /**
     * Null by default: the module then resolves no intents.
     */
    val intentResolver: IntentResolver?
        get() = null

    val iapConfig: Any?
        get() = null

    suspend fun getAttentionMessage(hostAccount: HostAccount?): AttentionMessage = AttentionMessage()

    fun onAttentionMessageDisplayed(attentionMessageId: Int) {}

    fun getLoginWizardSteps(hostAccount: HostAccount, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep> =
        emptyList()

    fun onHostActivityCreated(activity: AppCompatActivity) {}

    fun onPinLockingConfigured(configured: Boolean) {}
}
