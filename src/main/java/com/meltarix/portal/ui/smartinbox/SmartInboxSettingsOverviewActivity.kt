package com.meltarix.portal.ui.smartinbox

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

/**
 * The smart inbox's settings: a plain screen under its title.
 */
class SmartInboxSettingsOverviewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets only the title. With no content view, nothing else shows.
        setTitle(R.string.smart_inbox_settings_title)
    }
}
