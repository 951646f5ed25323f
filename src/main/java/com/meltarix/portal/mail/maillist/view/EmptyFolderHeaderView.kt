package com.meltarix.portal.mail.maillist.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.meltarix.portal.mail.maillist.R

/**
 * The header over a trash or spam folder: what emptying does, or after how many days its mails
 * go, with the button that empties the folder.
 */
open class EmptyFolderHeaderView(context: Context) : LinearLayout(context) {

    private val textView = TextView(context)
    val emptyButton = Button(context).apply { setText(R.string.mail_list_empty_folder_button) }

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.mail_list_row_padding)
        setPadding(padding, padding, padding, padding)
        // Added in this order, so the text sits above the button.
        addView(textView)
        addView(emptyButton)
    }

    /**
     * Days of 0 or less tell what emptying does instead of the expiry.
     */
    fun setExpiryDays(expiryDays: Int) {
        // E.g. 30 fills the expiry text with 30; 0 and -1 both show the empty-folder text.
        textView.text = if (expiryDays > 0) {
            resources.getString(R.string.mail_list_expire_days_text, expiryDays)
        } else {
            resources.getString(R.string.mail_list_empty_folder_text)
        }
    }
}
