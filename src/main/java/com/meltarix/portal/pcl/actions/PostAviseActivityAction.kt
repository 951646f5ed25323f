/*
 * Forwards the link's campaign query value to the executor callback, which starts the post avise
 * activity.
 */
package com.meltarix.portal.pcl.actions

import android.net.Uri
import com.meltarix.portal.pcl.MailPCLActionExecutor
import timber.log.Timber

class PostAviseActivityAction : OnPclAction {
    override fun execute(
        uri: Uri,
        pclId: String?,
        actionRequirePclId: Boolean,
        pclActionExecutorCallback: MailPCLActionExecutor.PCLActionExecutorCallback
    ) {
        Timber.v("Started action with uri %s", uri)
        // A missing campaign parameter becomes "UNDEFINED"; pclId and actionRequirePclId are
        // ignored here.
        pclActionExecutorCallback.startPostAviseActivity(uri.getQueryParameter("campaign") ?: "UNDEFINED")
    }
}
