/*
 * Passes each database change URI to the widget refresher, which sends a widget refresh broadcast
 * using the stored context; a new WidgetRefresher is used when none is given.
 */
package com.meltarix.portal.database

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.database.DatabaseModuleAdapter
import com.meltarix.portal.ui.appwidget.WidgetRefresher

/**
 * Adapter for the mail database module.
 */
class MailDatabaseModuleAdapter @JvmOverloads constructor(
    private val context: Context,
    private val widgetRefresher: WidgetRefresher = WidgetRefresher()
) : DatabaseModuleAdapter {

    override fun notifyUri(uri: Uri) {
        widgetRefresher.sendWidgetsRefreshBroadcast(context, uri)
    }
}
