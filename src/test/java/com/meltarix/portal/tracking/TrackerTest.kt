/*
 * Checks that one tracker call produces a pixel request whose query carries the section, the
 * URL-encoded label and the account id, by waiting for it among the requests StubReader received.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.StubReader
import com.meltarix.portal.android.mail.tracking.TrackingModule
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackerTest {

    @Test
    fun pixelReachesTheTrackingEndpoint() {
        TrackingModule.getTrackingComponent().tracker
            .callTracker(7L, MailListTrackerSections.MAILLIST_TRUSTED, "folder=inbox")

        // The "=" inside the label is encoded as %3D.
        val pixel = "/tracking/pixel?section=event.maillist.trusted&label=folder%3Dinbox&account=7"
        val received = StubReader.awaitRead("/tracking/_received") { it.contains(pixel) }
        assertTrue(received, received.contains(pixel))
    }
}
