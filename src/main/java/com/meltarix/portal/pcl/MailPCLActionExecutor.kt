/*
 * Dispatches an in-app message link to one of a fixed set of actions, chosen by the link's last
 * path segment. Each action gets the link, the message id, whether that id is required, and the
 * caller's callback, through which it starts its screen.
 */
package com.meltarix.portal.pcl

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meltarix.portal.pcl.actions.OnPclAction
import com.meltarix.portal.pcl.actions.PostAviseActivityAction
import com.meltarix.portal.pcl.actions.SettingsPclAction
import com.meltarix.portal.pcl.actions.SmartInboxOnBoardingPclAction
import com.meltarix.portal.pcl.actions.SmartInboxSettingsPclAction
import timber.log.Timber

/**
 * Runs an in-app message's (PCL) link, `de.web.mobile.android.mail://pcl/<action>?campaign=…`:
 * the action its path names opens its screen through the callback.
 */
class MailPCLActionExecutor(context: Context) {

    /**
     * Keys must equal the last path segment exactly, case included; for example, a link ending in
     * /pcl/settings runs SettingsPclAction.
     */
    private val actions: Map<String, OnPclAction> = mapOf(
        "settings" to SettingsPclAction(context),
        "smartinboxsettings" to SmartInboxSettingsPclAction(context),
        "smartinboxonboarding" to SmartInboxOnBoardingPclAction(context),
        "postavise" to PostAviseActivityAction()
    )

    fun execute(uri: Uri, pclId: String?, actionRequirePclId: Boolean, callback: PCLActionExecutorCallback) {
        // An unknown or missing segment only logs a warning and returns, so the callback is not
        // called.
        val action = actions[uri.lastPathSegment]
        if (action == null) {
            Timber.w("No PCL action for %s", uri)
            return
        }
        action.execute(uri, pclId, actionRequirePclId, callback)
    }

    /**
     * Lets the caller start activities, with a separate entry for the PostAvise screen, which
     * takes a campaign.
     */
    interface PCLActionExecutorCallback {
        fun startActivityIntent(intent: Intent)
        fun startPostAviseActivity(campaign: String)
    }
}
