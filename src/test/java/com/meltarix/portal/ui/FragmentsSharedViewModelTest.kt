/*
 * Checks, on a Robolectric HostActivity, that FragmentsSharedViewModel hands a mail-sent event to
 * the observer present when it is sent and not to one added later, keeps the last account and
 * folder pair for any later observer, and flips its upper-layer visibility flag on open and close.
 */
package com.meltarix.portal.ui

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.model.Folder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentsSharedViewModelTest {

    @Test
    fun eventsReachOneObserverOnceWhileTheAccountAndFolderPairIsKept() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[FragmentsSharedViewModel::class.java]
        // Runs the main looper's queued tasks, so values handed to the LiveData are delivered
        // before the lists are checked.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        val sent = mutableListOf<MailSentEvent>()
        model.mailSentEventLiveData.observe(activity) { sent += it }
        val event = MailSentEvent()
        model.onMailSentEvent(event)
        idle()
        val late = mutableListOf<MailSentEvent>()
        model.mailSentEventLiveData.observe(activity) { late += it }
        idle()
        assertEquals(listOf(event), sent)
        assertTrue(late.isEmpty())

        model.onAccountChange(7, Folder.ImapFolder(3))
        idle()
        val pairs = mutableListOf<Pair<Long, Folder>>()
        // A fresh ViewModelProvider on the same activity returns the same instance, so this
        // observer, added after the change, shows the pair was kept and replayed: 7 and
        // ImapFolder(3).
        ViewModelProvider(activity)[FragmentsSharedViewModel::class.java].accountIdLiveData.observe(activity) { pairs += it }
        idle()
        assertEquals(listOf(7L to Folder.ImapFolder(3)), pairs)

        model.onPPPVisible()
        assertTrue(model.isUppLayerVisible)
        model.onPPPClosed()
        assertFalse(model.isUppLayerVisible)
    }
}
