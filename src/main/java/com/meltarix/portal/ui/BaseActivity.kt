package com.meltarix.portal.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * The view that snackbars of this screen attach to.
     */
    open fun getViewForSnackbar(): View? = findViewById(android.R.id.content)
}
