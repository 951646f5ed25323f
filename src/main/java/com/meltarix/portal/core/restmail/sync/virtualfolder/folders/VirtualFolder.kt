/*
 * Base for virtual folders: each subclass supplies an SQL where clause, an in-memory membership
 * test and a request Condition, which getConditionJson turns into strings through toStringList.
 */
package com.meltarix.portal.core.restmail.sync.virtualfolder.folders

import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.network.requests.Condition

abstract class VirtualFolder {
    abstract fun sqliteWhereClause(accountId: Long): String
    abstract fun isMailPartOfVirtualFolder(accountId: Long, mail: Mail, folderType: Int): Boolean
    abstract fun getCondition(): Condition

    fun getConditionJson(): List<String> = getCondition().toStringList()

    protected val excludedFolderTypes = setOf(
        FolderTypes.FOLDER_TYPE_TRASH, FolderTypes.FOLDER_TYPE_SPAM, FolderTypes.FOLDER_TYPE_SENT
    )
    /**
     * Joins the three excluded type values with commas and no spaces, for clauses built in
     * subclasses.
     */
    protected val excludedFolderTypeCommaSeparated = excludedFolderTypes.joinToString(",")
}
