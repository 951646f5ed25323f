/*
 * Launches SmartInboxSettingsOverviewActivity for a link by mapping the helper-derived state onto
 * an explicit intent and handing it to the executor callback.
 */
package com.meltarix.portal.pcl.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltarix.portal.pcl.MailPCLActionExecutor
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity

class SmartInboxSettingsPclAction(val context: Context) : OnPclAction {
    override fun execute(
        uri: Uri,
        pclId: String?,
        actionRequirePclId: Boolean,
        pclActionExecutorCallback: MailPCLActionExecutor.PCLActionExecutorCallback
    ) {
        val intent = Intent(context, SmartInboxSettingsOverviewActivity::class.java)
        // The flags, action and extras below all come from this state, built from the uri, pclId
        // and actionRequirePclId.
        val pclIntentState = PclIntentHelper.getIntentStateWithCampaignAndParams(uri, pclId,
            actionRequirePclId)
        intent.putExtra("do.not.open.tab", pclIntentState.doNotOpenTab)
        // addFlags merges with any flags already set rather than replacing them.
        intent.addFlags(pclIntentState.flag)
        intent.action = pclIntentState.action

        if (pclIntentState.campaign != null) {
            intent.putExtra("info.layer.pcl.campaign", pclIntentState.campaign)
        }

        if (pclIntentState.pclId != null) {
            intent.putExtra("info.layer.pcl.id", pclIntentState.pclId)
        }

        // Every listed name is looked up in the uri again; absent ones are stored as null extras.
        for (queryParamName in pclIntentState.queryParamNames) {
            intent.putExtra(queryParamName, uri.getQueryParameter(queryParamName))
        }
        pclActionExecutorCallback.startActivityIntent(intent)
    }
}
