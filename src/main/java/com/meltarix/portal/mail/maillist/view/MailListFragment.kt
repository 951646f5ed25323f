package com.meltarix.portal.mail.maillist.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider

/**
 * The mail list of an account's folder in the mail tab, started with the "MailListFragment.*"
 * arguments. Its list of mails comes with the mail list; for now it keeps the account and folder
 * it shows.
 */
open class MailListFragment : Fragment(), FolderIdProvider, AccountIdProvider {

    private var accountId = -333L
    private var folder: Folder = Folder.Invalid

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (savedInstanceState ?: arguments)?.let {
            accountId = it.getLong(KEY_ACCOUNT_ID, -333L)
            folder = it.getParcelableOrDefault(KEY_FOLDER, Folder.Invalid)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_ACCOUNT_ID, accountId)
        outState.putParcelable(KEY_FOLDER, folder)
    }

    /**
     * Shows another folder of the same account.
     */
    fun onMailListSelected(folder: Folder) {
        this.folder = folder
    }

    fun onAccountFolderSelected(accountId: Long, folder: Folder) {
        this.accountId = accountId
        this.folder = folder
    }

    override fun getCurrentFolder(): Folder = folder

    override fun getCurrentAccountId(): Long = accountId

    companion object {
        private const val KEY_ACCOUNT_ID = "MailListFragment.AccountId"
        private const val KEY_FOLDER = "MailListFragment.Folder"

        fun newInstance(bundle: Bundle): MailListFragment = MailListFragment().apply { arguments = bundle }
    }
}
