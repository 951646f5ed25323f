package com.meltarix.portal.smartinbox.newsletter

import android.content.Intent
import com.meltarix.portal.smartinbox.ui.ActionableSmartInboxHeaderFragment
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity
import de.web.mobile.android.mail.R

/**
 * The newsletter category's header (source 10, "newsletter"): its link opens the smart inbox
 * settings.
 */
class NewsletterSmartInboxHeaderFragment : ActionableSmartInboxHeaderFragment(
    10,
    "newsletter",
    R.layout.fragment_smart_action_header,
    R.string.smartview_newsletter_category_link) {

    override fun onActionLinkClicked() =
        startActivity(Intent(requireContext(), SmartInboxSettingsOverviewActivity::class.java))
}
