package com.meltarix.portal

import com.meltarix.portal.ui.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsIntoHostActivity() {
        assertTrue(RuntimeEnvironment.getApplication() is MailApplication)

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        assertEquals("Mail", activity.supportActionBar!!.title)
    }
}
