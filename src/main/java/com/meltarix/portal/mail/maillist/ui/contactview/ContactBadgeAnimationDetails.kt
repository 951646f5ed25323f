package com.meltarix.portal.mail.maillist.ui.contactview

/**
 * Whether a row's contact badge flips when it is bound, and the selection it showed before, the
 * side the flip starts from.
 */
data class ContactBadgeAnimationDetails(val shouldAnimate: Boolean, val selected: Boolean)
