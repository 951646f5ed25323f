package com.meltarix.portal

import android.content.pm.ApplicationInfo
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.testing.WorkManagerTestInitHelper.ExecutorsMode
import com.meltarix.stubs.StubServers

/**
 * The app as the tests run it (robolectric.properties): the stand-in servers answer from its
 * start, and it works with a fresh WorkManager for each test, which runs work in the background as
 * the app's own does. With -Dapp.debuggable=true it is the debuggable build, flagged so before it
 * is created, as installing a debug build does.
 */
class TestMailApplication : MailApplication() {

    override fun onCreate() {
        // Started before super.onCreate, whose start may already call the servers.
        StubServers.start()
        if (System.getProperty("app.debuggable") == "true") {
            // Set before super.onCreate, so the app's start already sees the debuggable flag.
            applicationInfo.flags = applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        }
        // Initialised before super.onCreate, so any work the start enqueues goes to the test
        // WorkManager.
        WorkManagerTestInitHelper.initializeTestWorkManager(this, ExecutorsMode.PRESERVE_EXECUTORS)
        super.onCreate()
    }
}
