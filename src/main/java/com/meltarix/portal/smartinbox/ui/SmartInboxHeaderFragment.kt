package com.meltarix.portal.smartinbox.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.mail.account.manager.AccountManager
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.android.mail.tracking.TrackingModule
import com.meltarix.portal.tracking.MailListTrackerSections
import com.meltarix.portal.ui.main.AccountIdProvider
import de.web.mobile.android.mail.R

/**
 * The header over the mails of the smart-inbox category [categoryName] (folder type [source]),
 * shown in the mail list; its view is the layout's SmartInboxHeaderView. Showing it counts a pixel
 * with the kind of header it is ([pixelSmartDisplayTypeName]).
 */
open class SmartInboxHeaderFragment(
    private val source: Int,
    val categoryName: String,
    @LayoutRes layoutResId: Int,
) : Fragment(layoutResId) {

    /**
     * Open so that a subclass can report its own kind of header in the pixel.
     */
    open var pixelSmartDisplayTypeName: String = "category_label"

    /**
     * Null until onViewCreated has found the header view in the layout.
     */
    var smartInboxHeaderView: SmartInboxHeaderView? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        smartInboxHeaderView = view.findViewById(R.id.smartInboxHeaderView)
        // A pixel is counted each time the view is created again, not only the first time the
        // header is shown.
        track(MailListTrackerSections.SMART_INBOX_HEADER_VIEW, "")
    }

    /**
     * A pixel of the header for the mail list's account, labelled with the category, its type and
     * the header's kind.
     */
    fun track(section: TrackerSection, label: String) {
        // Outside an AccountIdProvider parent, the pixel is counted for ACCOUNT_ID_INVALID.
        val accountId = (parentFragment as? AccountIdProvider)?.getCurrentAccountId() ?: AccountManager.ACCOUNT_ID_INVALID
        // For example, "newsletter" with source 3 and an empty label gives
        // "category=newsletter&source=3&type=category_label". A non-empty label is added as
        // "&label".
        TrackingModule.getTrackingComponent().tracker.callTracker(
            accountId,
            section,
            "category=$categoryName&source=$source&type=$pixelSmartDisplayTypeName" + if (label.isEmpty()) "" else "&$label",
        )
    }
}

/**
 * The header's link was clicked: counts its pixel, with the label the header gives.
 */
fun linkClickCoroutine(fragment: ActionableSmartInboxHeaderFragment) {
    // The header chooses the label, so each header's clicks can be told apart.
    fragment.track(MailListTrackerSections.SMART_INBOX_HEADER_LINK_CLICK, fragment.getLinkClickedTrackingLabel())
}
