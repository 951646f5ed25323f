/*
 * Robolectric tests of the intent helpers and the in-app update snackbar helpers on a HostActivity
 * built for each test. snackbars() lets the main looper run for 500 ms and then walks the window's
 * view tree, collecting the text of every snackbar text view. The tests compare those texts with
 * string resources, and check the started intents, the contacts resolution and the colour chosen
 * for each staleness.
 */
package com.meltarix.portal.helper

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltarix.portal.helper.update.InAppUpdateSnackbarHelper
import com.meltarix.portal.helper.update.UpdateAvailabilityListener.Staleness
import com.meltarix.portal.helper.update.UpdateStalenessHelper
import com.meltarix.portal.ui.HostActivity
import de.web.mobile.android.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built while the test instance is constructed, so each test gets its own started
     * HostActivity.
     */
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    private val root: View = activity.findViewById(android.R.id.content)

    /**
     * The texts of the snackbars on screen, after the time a snackbar that waits for an earlier one
     * (the snackbar manager outlives a test) takes to come in.
     */
    private fun snackbars(): List<String> {
        // Gives a snackbar that was queued behind an earlier one time to appear before the tree is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // Recurses through every ViewGroup; only views with the snackbar text id contribute a
        // text.
        fun texts(view: View): List<String> = when {
            view.id == com.google.android.material.R.id.snackbar_text -> listOf((view as TextView).text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView)
    }

    @Test
    fun anIntentNoAppTakesShowsWhyAndTheContactsIntentNeedsAContactsApp() {
        // Makes Robolectric throw for intents no activity resolves, so the helper's not-found
        // branch runs and shows its snackbar.
        shadowOf(app).checkActivities(true)
        IntentHelper.startActivitySafely(root, Intent(Intent.ACTION_VIEW, Uri.parse("nothing:here")))
        assertEquals(listOf(app.getString(R.string.no_application_found)), snackbars())
        IntentHelper.startActivitySafely(root, Intent(app, HostActivity::class.java))
        // A resolvable intent is started with FLAG_ACTIVITY_NEW_TASK added.
        assertTrue(shadowOf(activity).nextStartedActivity.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // The contacts intent counts as handled only once a resolve info is registered for
        // SHOW_OR_CREATE_CONTACT with a tel URI.
        assertFalse(IntentHelper.canHandleShowOrCreateContact(app))
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.fromParts("tel", "123456789", null)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "contacts"; name = "Contacts" } },
        )
        assertTrue(IntentHelper.canHandleShowOrCreateContact(app))
    }

    @Test
    fun anUpdateSnackbarShowsOnceUntilDismissedAndStalenessPicksItsColour() {
        val helper = InAppUpdateSnackbarHelper()
        var restarts = 0
        // Asked twice, but only one success snackbar may be on screen.
        repeat(2) { helper.popupSnackbarForCompleteUpdate(root) { restarts++ } }
        assertEquals(listOf(app.getString(R.string.settings_in_app_update_success_snackbar_message)), snackbars())
        // Clicking the snackbar action runs the restart callback once.
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals(1, restarts)
        helper.popupSnackbarForUpdateFailed(root)
        // Only the last text is checked, since the earlier snackbar may still be on screen.
        assertEquals(listOf(app.getString(R.string.settings_in_app_update_failed)), snackbars().takeLast(1))

        // A null staleness gets the same success colour as LOW.
        assertEquals(
            listOf(R.color.success, R.color.warning, R.color.error, R.color.success),
            listOf(Staleness.LOW, Staleness.MEDIUM, Staleness.HIGH, null).map(UpdateStalenessHelper::getColorForStaleness),
        )
    }
}
