/*
 * Defines the starred-mail virtual folder in three forms that must agree: an SQL filter, an
 * in-memory test on a Mail, and a request condition with isStarred set.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder.folders

import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.network.requests.Condition

class FavoritesFolder : VirtualFolder() {

    private val condition = Condition(isStarred = true)

    override fun sqliteWhereClause(accountId: Long): String {
        return "account_id = $accountId AND isHidden = 0 AND isStarred = 1"
    }

    /**
     * folderType is not consulted, so a mail matches in any folder type.
     */
    override fun isMailPartOfVirtualFolder(
        accountId: Long,
        mail: Mail,
        folderType: Int
    ): Boolean = mail.accountId == accountId && mail.isHidden == 0 && mail.isStarred

    override fun getCondition(): Condition = condition
}
