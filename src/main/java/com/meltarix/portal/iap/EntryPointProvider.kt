/*
 * Builds the account-specific entry point id: the given entry point's id, plus "_int" when
 * account.isGMXCom is true, so "foo" becomes "foo_int".
 */
package com.meltarix.portal.iap

import com.meltarix.portal.account.Account
import com.meltarix.portal.mail.maillist.iap.EntryPoint
import dagger.Reusable

@Reusable
class EntryPointProvider {

    fun getEntryPointForAccount(account: Account, entryPoint: EntryPoint): String {
        return entryPoint.entryPointId + if (account.isGMXCom) "_int" else ""
    }
}
