package com.meltarix.portal.pcl.actions

import android.net.Uri
import com.meltarix.portal.pcl.MailPCLActionExecutor

/**
 * What an in-app message's (PCL) link does: opens its screen through the callback.
 */
interface OnPclAction {
    /**
     * actionRequirePclId decides whether pclId is put on the action's intent.
     */
    fun execute(
        uri: Uri,
        pclId: String?,
        actionRequirePclId: Boolean,
        pclActionExecutorCallback: MailPCLActionExecutor.PCLActionExecutorCallback
    )
}
