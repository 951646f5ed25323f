/*
 * Robolectric tests that the app boots as Android would start it: the test application is a
 * MailApplication, HostActivity comes up with its action bar titled, and the start hands several
 * modules the very objects the application component holds.
 */
package com.meltarix.portal

import com.meltarix.portal.android.mail.emig.EmigDomainsModule
import com.meltarix.portal.android.mail.netid.NetIdModule
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogModule
import com.meltarix.portal.gradlemoduleadapter.NetIdModuleAdapterImpl
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.trusteddialog.TrustedDialogAdapter
import com.meltarix.portal.ui.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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
        // TestMailApplication, the application these tests run, extends MailApplication, so this
        // check holds for it.
        assertTrue(RuntimeEnvironment.getApplication() is MailApplication)

        // setup() drives the activity through create, start and resume, so the action bar exists
        // when it is read.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

        assertEquals("Mail", activity.supportActionBar!!.title)
    }

    /**
     * The start hands the modules that only keep what they are given their parts from the
     * application component.
     */
    @Test
    fun theStartInitialisesEveryModuleWithTheComponentsParts() {
        val component = ComponentProvider.getApplicationComponent()
        // assertSame checks identity, so each module must hold the component's own client, not an
        // equal one.
        assertSame(component.getOkHttpClient(), EmigDomainsModule.okHttpClient)
        assertSame(component.getOkHttpClient(), NetIdModule.okHttpClient)
        assertSame(component.getMailListModuleAdapter(), MailListModule.mailListModuleAdapter)
        // The adapters are only checked for their types.
        assertTrue(TrustedDialogModule.trustedDialogModuleAdapter is TrustedDialogAdapter)
        assertTrue(NetIdModule.netIdModuleAdapter is NetIdModuleAdapterImpl)
    }
}
