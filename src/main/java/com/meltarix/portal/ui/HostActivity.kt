package com.meltarix.portal.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher activity: it hosts the app's tabs under the action bar.
 */
class HostActivity : AppCompatActivity()
