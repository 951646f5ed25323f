/*
 * Shows the in-app update result snackbars so that at most one of each kind is on screen at a
 * time. Both methods share a set of visible tags: each adds its tag before building a snackbar and
 * does nothing if the tag is already there. A dismiss callback removes the tag again, so the same
 * message can be shown after the earlier one is gone.
 */
package com.meltarix.portal.helper.update

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.ui.ColoredSnackbar
import de.web.mobile.android.mail.R

class InAppUpdateSnackbarHelper {

    /**
     * Holds the kinds currently shown; it is only changed on show and on dismiss.
     */
    private val visibleSnackbarSet = mutableSetOf<SnackbarTag>()

    fun popupSnackbarForCompleteUpdate(rootView: View, action: () -> Unit) {
        // add returns false while a completion snackbar is still visible, so repeated calls do not
        // stack copies.
        if (visibleSnackbarSet.add(SnackbarTag.COMPLETE_UPDATE)) {
            val snackbar = ColoredSnackbar.make(
                rootView,
                R.string.settings_in_app_update_success_snackbar_message,
                Snackbar.LENGTH_INDEFINITE
            )
            // Indefinite length means the tag is cleared only when the user acts or the bar is
            // dismissed some other way.
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    visibleSnackbarSet.remove(SnackbarTag.COMPLETE_UPDATE)
                    // Detaches the callback after its one use.
                    snackbar.removeCallback(this)
                }
            })
            snackbar.setAction(R.string.settings_in_app_update_success_snackbar_action) { action() }
            snackbar.show()
        }
    }

    fun popupSnackbarForUpdateFailed(rootView: View) {
        // Same guard as above, kept separate so a failure message can appear alongside a
        // completion message.
        if (visibleSnackbarSet.add(SnackbarTag.UPDATE_FAILED)) {
            val snackbar = ColoredSnackbar.make(
                rootView,
                R.string.settings_in_app_update_failed,
                Snackbar.LENGTH_LONG
            )
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    visibleSnackbarSet.remove(SnackbarTag.UPDATE_FAILED)
                    snackbar.removeCallback(this)
                }
            })
            snackbar.show()
        }
    }

    private enum class SnackbarTag {
        COMPLETE_UPDATE,
        UPDATE_FAILED
    }
}
