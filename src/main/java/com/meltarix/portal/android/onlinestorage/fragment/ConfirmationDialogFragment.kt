package com.meltarix.portal.android.onlinestorage.fragment

import androidx.fragment.app.DialogFragment

/**
 * The dialog that asks to confirm; its answer reaches the ConfirmationDialogEventBus under the
 * dialog's tag.
 */
class ConfirmationDialogFragment : DialogFragment() {

    /**
     * The answer to the dialog; true means the user confirmed.
     */
    data class ConfirmationDialogEvent(val confirmed: Boolean)
}
