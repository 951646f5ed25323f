package com.meltarix.portal.android.mail.dialog

import androidx.fragment.app.DialogFragment

/**
 * The base of the app's dialogs.
 */
abstract class AbstractDialogFragment : DialogFragment()
