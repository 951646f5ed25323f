/*
 * Wraps Android's static URLUtil.isValidUrl in an injectable instance that Dagger may reuse.
 */
package com.meltarix.portal.util

import android.webkit.URLUtil
import dagger.Reusable

@Reusable
class URLUtilWrapper {

    fun isValidUrl(url: String?): Boolean = URLUtil.isValidUrl(url)
}
