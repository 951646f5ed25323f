/*
 * Binds a Google native ad row. For an ad item it shows the content, draws an unselected badge and
 * sends clicks to the screen's ad handler. For any other item it falls back to disposeResources,
 * which hides the content but keeps the row's space.
 */
package com.meltarix.portal.mail.maillist.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAdView
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.data.MailListGoogleInboxAdItem
import com.meltarix.portal.mail.maillist.data.MailListItem
import com.meltarix.portal.mail.maillist.helper.contacts.ContactBadgeHelper
import com.meltarix.portal.mail.maillist.ui.MailListItemActions
import com.meltarix.portal.mail.maillist.ui.contactview.ContactBadgeAnimationDetails

/**
 * An inbox ad that Google fills, in its native ad frame. Its placeholder keeps the row's place
 * with the content hidden until the ad is there.
 */
class GoogleInboxAdViewHolder(
    nativeAdView: NativeAdView,
    private val contactBadgeHelper: ContactBadgeHelper,
    private val mailListItemActions: MailListItemActions,
) : RecyclerView.ViewHolder(nativeAdView), DisposableInboxAd {

    private val content: View = nativeAdView.findViewById(R.id.googleAdContent)
    private val badge: ImageView = nativeAdView.findViewById(R.id.googleAdBadge)
    private val label: TextView = nativeAdView.findViewById(R.id.googleAdLabel)

    fun bind(item: MailListItem?) {
        if (item is MailListGoogleInboxAdItem) {
            content.visibility = View.VISIBLE
            // The badge takes its initial from whatever text the label holds at bind time, since
            // nothing here sets the label. It never animates and never shows the check mark.
            contactBadgeHelper.bindBadge(badge, label.text.toString(), false, NO_ANIMATION)
            itemView.setOnClickListener { mailListItemActions.onInboxAdClicked(item) }
        } else {
            disposeResources()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the row's height in the layout while no ad is bound.
     */
    override fun disposeResources() {
        content.visibility = View.INVISIBLE
        itemView.setOnClickListener(null)
    }

    private companion object {
        val NO_ANIMATION = ContactBadgeAnimationDetails(shouldAnimate = false, selected = false)
    }
}
