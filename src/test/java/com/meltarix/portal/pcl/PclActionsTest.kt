/*
 * Checks how the host activity handles in-app message links under the pcl host. open builds a
 * fresh host with the link and an optional message id, then collects every activity it started
 * except the sign-in screen. The test asserts which screen each path opens, which extras and flags
 * that screen carries, and that an unknown path opens none.
 */
package com.meltarix.portal.pcl

import android.content.Intent
import android.net.Uri
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.trackandtrace.ui.onboarding.OnboardingActivity
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.postavise.PostAviseActivity
import com.meltarix.portal.ui.settings.SettingsActivity
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PclActionsTest {

    /**
     * The screens the app opens for an in-app message's [link], besides its sign-in.
     */
    private fun open(link: String, pclId: String? = null): List<Intent> {
        // Makes starting an activity fail unless the manifest declares it, so every collected
        // screen resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("de.web.mobile.android.mail://pcl/$link"))
        val host = Robolectric.buildActivity(HostActivity::class.java, intent.putExtra(HostActivity.KEY_PCL_ID, pclId)).setup().get()
        // Drains the started intents until none is left, and drops the sign-in screen from the
        // result.
        return generateSequence { shadowOf(host).nextStartedActivity }
            .filter { it.component!!.className != CodeGrantActivity::class.java.name }.toList()
    }

    @Test
    fun aLinkOpensItsScreenWithTheCampaignAndIdWhenSetAndEveryParameter() {
        // The manifest routes a pcl link to the host activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("de.web.mobile.android.mail://pcl/settings"))
        assertEquals(HostActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // Every query parameter becomes a string extra, with a bare key such as empty giving an
        // empty string. The campaign and message id are also passed under the info.layer.pcl keys,
        // do.not.open.tab is set to true, and the screen starts in a new task.
        val settings = open("settings?campaign=spring&tab=sync&empty", "pcl-1").single()
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals(
            listOf("true", "spring", "pcl-1", "spring", "sync", ""),
            listOf("do.not.open.tab", "info.layer.pcl.campaign", "info.layer.pcl.id", "campaign", "tab", "empty")
                .map { settings.getStringExtra(it) },
        )

        // Without parameters or an id, do.not.open.tab is the only extra.
        val onboarding = open("smartinboxonboarding").single()
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        assertEquals(setOf("do.not.open.tab"), onboarding.extras!!.keySet())

        val smartInbox = open("smartinboxsettings?campaign=autumn").single()
        assertEquals(SmartInboxSettingsOverviewActivity::class.java.name, smartInbox.component!!.className)
        assertEquals("autumn", smartInbox.getStringExtra("info.layer.pcl.campaign"))
        // Without a message id, its extra is absent.
        assertFalse(smartInbox.hasExtra("info.layer.pcl.id"))

        val postAvise = open("postavise").single()
        assertEquals(PostAviseActivity::class.java.name, postAvise.component!!.className)
        // Without a campaign, PostAviseActivity gets UNDEFINED.
        assertEquals("UNDEFINED", postAvise.getStringExtra(PostAviseActivity.KEY_CAMPAIGN))

        // An unknown path opens nothing.
        assertEquals(emptyList<Intent>(), open("unknown?campaign=spring"))
    }
}
