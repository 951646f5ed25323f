/*
 * Moves input focus to a view and opens the soft keyboard in timed steps on a coroutine scope,
 * which defaults to the main dispatcher. Each call cancels the previous job, so only the latest
 * request completes.
 */
package com.meltarix.portal.android.mail.login.authcodegrant

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CodeGrantWebViewFocusManager(private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)) {

    private var job: Job? = null

    /**
     * A null view still launches a job that does nothing; otherwise the keyboard opens about 200
     * ms after the call.
     */
    fun requireFocus(view: View?) {
        job?.cancel()
        job = scope.launch {
            if (view != null) {
                view.clearFocus()
                delay(100)
                view.requestFocus()
                delay(100)
                view.showKeyboard()
            }
        }
    }

    internal fun View.showKeyboard() {
        val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }
}
