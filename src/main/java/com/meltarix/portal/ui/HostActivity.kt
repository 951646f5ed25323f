package com.meltarix.portal.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.mail.login.authcodegrant.CodeGrantActivity
import com.meltarix.portal.injection.ComponentProvider

/**
 * The launcher activity: it hosts the app's tabs under the action bar. Without an account it
 * opens the sign-in first.
 */
class HostActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null &&
            ComponentProvider.getApplicationComponent().getPreferences().getAccounts().isEmpty()
        ) {
            startActivity(Intent(this, CodeGrantActivity::class.java))
        }
    }
}
