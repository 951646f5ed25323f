package com.meltarix.portal.debug

import android.text.Editable
import android.text.TextWatcher

/**
 * What the debug panels share for their settings fields.
 */
object AppSettingsModule {

    /**
     * Runs [afterTextChanged] once a field's text changed.
     */
    open class AfterTextChangedWatcher(private val afterTextChanged: () -> Unit) : TextWatcher {
        /**
         * Only the state after an edit matters, so the before and during callbacks stay empty.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * Called after every edit, each typed character included.
         */
        override fun afterTextChanged(s: Editable?) = afterTextChanged()
    }
}
