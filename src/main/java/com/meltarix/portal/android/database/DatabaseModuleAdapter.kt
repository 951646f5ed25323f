package com.meltarix.portal.android.database

import android.net.Uri

/**
 * What the mail database asks of the app: it tells the app which data changed.
 */
interface DatabaseModuleAdapter {
    /**
     * Called with the URI of the data that changed.
     */
    fun notifyUri(uri: Uri)
}
