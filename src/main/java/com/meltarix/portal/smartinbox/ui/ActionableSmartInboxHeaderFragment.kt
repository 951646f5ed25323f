/*
 * Fills the header after the base view setup: when isActionLinkVisible allows it, the header shows
 * a link with the linkText resource, otherwise it is set Empty. A click is ignored unless
 * isActionLinkClickable returns true. An accepted click starts linkClickCoroutine on the IO
 * dispatcher, then calls the subclass's onActionLinkClicked.
 */
package com.meltarix.portal.smartinbox.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class ActionableSmartInboxHeaderFragment(
    source: Int,
    categoryName: String,
    @LayoutRes layoutResId: Int,
    @StringRes private val linkText: Int)
    : SmartInboxHeaderFragment(source, categoryName, layoutResId) {

    override var pixelSmartDisplayTypeName: String = "category_link"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isActionLinkVisible()) {
            smartInboxHeaderView!!.setState(HeaderState.Link(
                View.OnClickListener {
                    if (isActionLinkClickable()) {
                        // Click handling work runs on the IO dispatcher, detached from the click itself
                        lifecycleScope.launch(Dispatchers.IO) {
                            linkClickCoroutine(this@ActionableSmartInboxHeaderFragment)
                        }
                        // Runs right after the launch without waiting, so it may finish before
                        // linkClickCoroutine does.
                        onActionLinkClicked()
                    }
                },
                linkText))
        } else {
            smartInboxHeaderView!!.setState(HeaderState.Empty)
        }

    }

    open fun getLinkClickedTrackingLabel() = ""

    open fun isActionLinkVisible() = true

    /**
     * Checked on each click, not at setup, so the link can stay visible while clicks are ignored.
     */
    open fun isActionLinkClickable() = true

    abstract fun onActionLinkClicked()

}
