/*
 * Builds an explicit OnboardingActivity intent from a link: helper state goes into extras, flags
 * and action, then the executor callback starts it.
 */
package com.meltarix.portal.pcl.actions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltarix.portal.pcl.MailPCLActionExecutor
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity

class SmartInboxOnBoardingPclAction(val context: Context) : OnPclAction {
    override fun execute(
        uri: Uri,
        pclId: String?,
        actionRequirePclId: Boolean,
        pclActionExecutorCallback: MailPCLActionExecutor.PCLActionExecutorCallback
    ) {
        val intent = Intent(context, OnboardingActivity::class.java)
        // The helper takes the uri, pclId and actionRequirePclId and returns everything the intent
        // needs.
        val pclIntentState = PclIntentHelper.getIntentStateWithCampaignAndParams(
            uri, pclId,
            actionRequirePclId
        )
        intent.putExtra("do.not.open.tab", pclIntentState.doNotOpenTab)
        intent.addFlags(pclIntentState.flag)
        intent.action = pclIntentState.action

        // Optional campaign and id extras are skipped when null.
        if (pclIntentState.campaign != null) {
            intent.putExtra("info.layer.pcl.campaign", pclIntentState.campaign)
        }

        if (pclIntentState.pclId != null) {
            intent.putExtra("info.layer.pcl.id", pclIntentState.pclId)
        }

        // Values are fetched from the uri again by name, so a missing parameter yields a null
        // extra.
        for (queryParamName in pclIntentState.queryParamNames) {
            intent.putExtra(queryParamName, uri.getQueryParameter(queryParamName))
        }
        pclActionExecutorCallback.startActivityIntent(intent)
    }
}
