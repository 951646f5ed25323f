/*
 * Starts activities from a view's context so that a missing or forbidden target does not crash the
 * caller, and checks ahead of time whether any installed app can show or create a contact from a
 * phone number. When a start fails, the exception is logged and, if a view was given, a long
 * snackbar tells the user that no application was found.
 */
package com.meltarix.portal.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.meltarix.portal.android.ui.ColoredSnackbar
import de.web.mobile.android.mail.R
import timber.log.Timber

object IntentHelper {

    @JvmStatic
    fun startActivitySafely(view: View?, intent: Intent) {
        try {
            // setFlags replaces any flags already on the intent with NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With a null view or context nothing starts and no message is shown.
            view?.context?.startActivity(intent)
        } catch (ane: ActivityNotFoundException) {
            Timber.d(ane, "Activity couldn't be found")
            view?.let {
                ColoredSnackbar.make(it, R.string.no_application_found, Snackbar.LENGTH_LONG).show()
            }
        } catch (secEx: SecurityException) {
            Timber.d(secEx, "Start activity security exception")
            view?.let {
                ColoredSnackbar.make(it, R.string.no_application_found, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /*********************************CHECK VALUES******************************************* */

    fun canHandleShowOrCreateContact(context: Context): Boolean {
        return canIntentBeHandled(context, Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.fromParts("tel", "123456789", null)))
    }

    private fun canIntentBeHandled(context: Context, intent: Intent): Boolean {
        // Any matching activity counts, since no filter flags are passed.
        return context.packageManager.queryIntentActivities(intent, 0).size > 0
    }
}
