/*
 * Header over the newsletter category's mails, which passes its folder type, category name, header
 * layout and link text to the actionable base class.
 */
package com.meltarix.portal.smartinbox.newsletter

import android.content.Intent
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.smartinbox.ui.ActionableSmartInboxHeaderFragment
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity
import de.web.mobile.android.mail.R

/**
 * The newsletter category's header ("newsletter"): its link opens the smart inbox
 * settings.
 */
class NewsletterSmartInboxHeaderFragment : ActionableSmartInboxHeaderFragment(
    FolderTypes.FOLDER_TYPE_NEWSLETTER,
    "newsletter",
    R.layout.fragment_smart_action_header,
    R.string.smartview_newsletter_category_link) {

    /**
     * The link opens the smart inbox settings overview as a new activity started from this
     * fragment's context.
     */
    override fun onActionLinkClicked() =
        startActivity(Intent(requireContext(), SmartInboxSettingsOverviewActivity::class.java))
}
