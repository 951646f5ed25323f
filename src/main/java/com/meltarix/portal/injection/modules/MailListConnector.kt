/*
 * Holds the collaborators one mail list needs: a getter for its items, a delete action, the
 * actions it offers, an observer for changes and an executor for item clicks.
 */
package com.meltarix.portal.injection.modules

import com.meltarix.portal.ui.maillist.DeleteAction
import com.meltarix.portal.ui.maillist.MailListAction
import com.meltarix.portal.ui.maillist.MailListGetter
import com.meltarix.portal.ui.maillist.MailListItemClickExecutor
import com.meltarix.portal.ui.maillist.MailListObserver

class MailListConnector(
    val mailListsGetter: MailListGetter,
    val deleteAction: DeleteAction,
    val supportedActions: List<MailListAction>,
    val mailListObserver: MailListObserver,
    val listItemClickExecutor: MailListItemClickExecutor,
)
