package com.meltarix.portal

import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.testing.WorkManagerTestInitHelper.ExecutorsMode
import com.meltarix.stubs.StubServers

/**
 * The app as the tests run it (robolectric.properties): the stand-in servers answer from its
 * start, and it works with a fresh WorkManager for each test, which runs work in the background as
 * the app's own does.
 */
class TestMailApplication : MailApplication() {

    override fun onCreate() {
        StubServers.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(this, ExecutorsMode.PRESERVE_EXECUTORS)
        super.onCreate()
    }
}
