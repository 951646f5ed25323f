package com.meltarix.portal.android.lib.moduleintegrator.module

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

/**
 * A module of the host app (a tab such as mail, files or news): what the host asks of it.
 */
interface ModuleApi {

    /**
     * Called once when the host sets the module up; [isEnabled] tells whether it shows as a tab.
     */
    fun onCreate(context: Context, hostApi: HostApi, isEnabled: Boolean)

    val moduleFeatures: Map<ModuleFeature, ModuleFeatureApi>

    val push: Push

    val settings: Settings

    val fragments: Fragments

    val accountEventsHandler: AccountEvents

    val intentResolver: IntentResolver?

    val iapConfig: Any?

    suspend fun getAttentionMessage(hostAccount: HostAccount?): AttentionMessage

    fun onAttentionMessageDisplayed(attentionMessageId: Int)

    fun getLoginWizardSteps(hostAccount: HostAccount, loginWizardHostCallback: LoginWizardHostCallback): List<LoginWizardStep>

    fun onHostActivityCreated(activity: AppCompatActivity)

    fun onPinLockingConfigured(configured: Boolean)
}
