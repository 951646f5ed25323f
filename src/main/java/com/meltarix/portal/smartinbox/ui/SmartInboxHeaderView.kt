package com.meltarix.portal.smartinbox.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

/**
 * The header over a smart-inbox category's mails: a label and the category's link, as its
 * HeaderState says.
 */
class SmartInboxHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * The label comes first and the link below it, because the layout is vertical.
     */
    private val label = TextView(context)
    /**
     * Hidden until a state that shows the link is set.
     */
    private val link = TextView(context).apply { isVisible = false }

    var labelText: String?
        get() = label.text?.toString()
        set(value) {
            label.text = value
        }

    init {
        orientation = VERTICAL
        addView(label)
        addView(link)
    }

    /**
     * Loading and Empty show no link; the others show it with its text.
     */
    fun setState(state: HeaderState) {
        // The old listener is cleared first, so a state without one, such as MultiShipment, does
        // not keep the previous state's click action.
        link.isVisible = state !is HeaderState.Loading && state !is HeaderState.Empty
        link.setOnClickListener(null)
        when (state) {
            is HeaderState.Link -> link.setText(state.linkTextRes).also { link.setOnClickListener(state.onViewClickListener) }
            is HeaderState.LinkText -> link.text = state.linkText.also { link.setOnClickListener(state.onViewClickListener) }
            is HeaderState.MultiShipment -> link.text = resources.getString(state.linkTextRes, state.numberOfShipments)
            // Loading and Empty leave the link's text as it was, because the link is hidden.
            HeaderState.Loading, HeaderState.Empty -> Unit
        }
    }
}
