package com.meltarix.portal.debug

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

/**
 * The debug screen of the smart-inbox onboarding wizard's config, opened from the jobs panel; a
 * plain screen with its title.
 */
class DebugSmartInboxWizardConfigActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No content view is set; the screen shows only this title.
        setTitle(R.string.debug_jobs_smart_wizard_config)
    }
}
