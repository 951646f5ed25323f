package com.meltarix.portal.ui.postavise

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.web.mobile.android.mail.R

/**
 * The post-avise screen, for the campaign that opened it: a plain screen under its title.
 */
class PostAviseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.post_avise_title)
    }

    companion object {
        /**
         * Callers put the campaign under this exact string, so changing it breaks their intents.
         */
        const val KEY_CAMPAIGN = "info.layer.pcl.campaign"
    }
}
