package com.meltarix.portal.trackandtrace.ui.orders

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.parcelable.getParcelableOrDefault
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.main.AccountIdProvider
import com.meltarix.portal.ui.main.FolderIdProvider

/**
 * The orders folder (type 11) of an account in the mail tab. Its list of orders comes with track
 * and trace; for now it keeps the account, folder and filters it shows.
 */
class ShoppingListFragment : Fragment(), FolderIdProvider, AccountIdProvider {

    override fun getCurrentFolder(): Folder = requireArguments().getParcelableOrDefault(KEY_FOLDER, Folder.Invalid)

    override fun getCurrentAccountId(): Long = requireArguments().getLong(KEY_ACCOUNT_ID, -333L)

    companion object {
        private const val KEY_ACCOUNT_ID = "ShoppingListFragment.AccountId"
        private const val KEY_FOLDER = "ShoppingListFragment.Folder"

        /**
         * [bundle] carries the filters under "ShoppingListViewModel.Filters".
         */
        fun newInstance(accountId: Long, folder: Folder, bundle: Bundle): ShoppingListFragment =
            ShoppingListFragment().apply {
                arguments = Bundle(bundle).apply {
                    putLong(KEY_ACCOUNT_ID, accountId)
                    putParcelable(KEY_FOLDER, folder)
                }
            }
    }
}
