/*
 * Turns a link into an explicit SettingsActivity intent, copying the state from PclIntentHelper
 * into extras, flags and action before the callback launches it.
 */
package com.meltarix.portal.pcl.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltarix.portal.pcl.MailPCLActionExecutor
import com.meltarix.portal.ui.settings.SettingsActivity

class SettingsPclAction(val context: Context) : OnPclAction {
    override fun execute(
        uri: Uri,
        pclId: String?,
        actionRequirePclId: Boolean,
        pclActionExecutorCallback: MailPCLActionExecutor.PCLActionExecutorCallback
    ) {
        val intent = Intent(context, SettingsActivity::class.java)
        // Derives all intent settings from the uri, pclId and actionRequirePclId, so this class
        // only copies them over.
        val pclIntentState = PclIntentHelper.getIntentStateWithCampaignAndParams(
            uri, pclId,
            actionRequirePclId
        )

        intent.putExtra("do.not.open.tab", pclIntentState.doNotOpenTab)
        intent.addFlags(pclIntentState.flag)
        intent.action = pclIntentState.action

        // Campaign and id extras are written only when non-null.
        if (pclIntentState.campaign != null) {
            intent.putExtra("info.layer.pcl.campaign", pclIntentState.campaign)
        }

        if (pclIntentState.pclId != null) {
            intent.putExtra("info.layer.pcl.id", pclIntentState.pclId)
        }

        for (queryParamName in pclIntentState.queryParamNames) {
            // Each name is read from the uri again; an absent parameter gives a null extra.
            intent.putExtra(queryParamName, uri.getQueryParameter(queryParamName))
        }

        pclActionExecutorCallback.startActivityIntent(intent)
    }
}
