package com.meltarix.portal.mail.maillist.view.adapter

/**
 * An inbox-ad row, also released all at once when the list's ads are dropped.
 */
interface DisposableInboxAd : DisposableViewHolder
