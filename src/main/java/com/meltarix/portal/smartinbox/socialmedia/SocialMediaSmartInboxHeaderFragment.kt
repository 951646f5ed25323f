package com.meltarix.portal.smartinbox.socialmedia

import android.os.Bundle
import android.view.View
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderFragment
import com.meltarix.portal.smartinbox.ui.SmartInboxHeaderView
import de.web.mobile.android.mail.R

/**
 * Passes the social media folder type, category "socialmedia" and the header layout to the base fragment; this
 * subclass only sets the label text.
 */
class SocialMediaSmartInboxHeaderFragment : SmartInboxHeaderFragment(
    FolderTypes.FOLDER_TYPE_SOCIAL_MEDIA,
    "socialmedia",
    R.layout.fragment_smart_action_header) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe call: the label is skipped when the base fragment has no header view.
        smartInboxHeaderView?.labelText = getString(R.string.smartview_social_media_category_text)
    }

}
