package com.meltarix.portal.android.onlinestorage.appmon

import com.meltarix.portal.appmon.MailAppMonProxy

/**
 * The online storage sends its AppMon events through the app's proxy.
 */
typealias CloudAppMonProxy = MailAppMonProxy
