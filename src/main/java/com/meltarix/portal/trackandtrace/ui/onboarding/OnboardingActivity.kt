package com.meltarix.portal.trackandtrace.ui.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

/**
 * The smart inbox's onboarding: a plain screen under its title.
 */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the title is set; no layout is inflated, so the window's content stays empty below
        // the action bar.
        setTitle(R.string.smart_inbox_onboarding_title)
    }
}
