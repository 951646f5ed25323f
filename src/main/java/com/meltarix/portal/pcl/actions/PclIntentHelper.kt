package com.meltarix.portal.pcl.actions

import android.content.Intent
import android.net.Uri

/**
 * The state every PCL action's intent shares: the link's campaign and query parameters, and the
 * message's id when the action asks for it.
 */
object PclIntentHelper {

    /**
     * The message id goes on the intent only when the action asks for it; otherwise it is null.
     * doNotOpenTab is passed as the string "true".
     */
    fun getIntentStateWithCampaignAndParams(uri: Uri, pclId: String?, actionRequirePclId: Boolean) =
        PclIntentState(
            doNotOpenTab = true.toString(),
            // The actions build their intents from the application's context.
            flag = Intent.FLAG_ACTIVITY_NEW_TASK,
            campaign = uri.getQueryParameter("campaign"),
            action = Intent.ACTION_VIEW,
            pclId = pclId.takeIf { actionRequirePclId },
            queryParamNames = uri.queryParameterNames
        )
}
