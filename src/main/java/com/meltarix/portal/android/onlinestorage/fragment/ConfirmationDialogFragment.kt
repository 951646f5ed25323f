package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

/**
 * Asks to confirm, and posts the answer on the ConfirmationDialogEventBus under the dialog's tag.
 */
class ConfirmationDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bus = ComponentProvider.getApplicationComponent().confirmationDialogEventBus
        return AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(KEY_MESSAGE))
            .setPositiveButton(android.R.string.ok) { _, _ -> bus.post(tag!!, ConfirmationDialogEvent(true)) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> bus.post(tag!!, ConfirmationDialogEvent(false)) }
            .create()
    }

    data class ConfirmationDialogEvent(val confirmed: Boolean)

    companion object {
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun newInstance(message: String) = ConfirmationDialogFragment().apply { arguments = bundleOf(KEY_MESSAGE to message) }
    }
}
