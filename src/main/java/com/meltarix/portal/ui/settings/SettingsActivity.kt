package com.meltarix.portal.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

/**
 * The app's settings: a plain screen under its title.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No content view is set, so only the title bar shows.
        setTitle(R.string.settings_title)
    }
}
