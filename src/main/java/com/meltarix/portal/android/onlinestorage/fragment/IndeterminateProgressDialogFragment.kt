/*
 * A plain progress dialog with no result and no event wiring. Its title and message are read from
 * the arguments that newInstance puts in the bundle.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * A progress dialog without a value, with a title and a message.
 */
class IndeterminateProgressDialogFragment : DialogFragment() {

    /**
     * requireArguments() throws IllegalStateException when the fragment was made without
     * newInstance. The arguments bundle is restored along with the fragment, so the title and
     * message survive recreation.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(KEY_TITLE))
            .setMessage(requireArguments().getString(KEY_MESSAGE))
            .setView(ProgressBar(requireContext()).apply { isIndeterminate = true })
            .create()

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun newInstance(title: String, message: String) =
            IndeterminateProgressDialogFragment().apply { arguments = bundleOf(KEY_TITLE to title, KEY_MESSAGE to message) }
    }
}
