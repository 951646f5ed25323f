package com.meltarix.portal.ui.maillist

import androidx.fragment.app.Fragment
import com.meltarix.portal.ui.main.MainFragment

/**
 * The app's side of the mail list.
 */
class MailListModuleAdapterImpl {

    /**
     * True when the host's current main fragment is the mail tab's.
     */
    fun isCurrentFragmentMailMainFragment(fragment: Fragment?): Boolean = fragment is MainFragment
}
