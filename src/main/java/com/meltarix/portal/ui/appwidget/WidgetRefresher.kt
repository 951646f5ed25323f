package com.meltarix.portal.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Asks the app's widgets to refresh what they show of [Uri]'s data.
 */
class WidgetRefresher {
    fun sendWidgetsRefreshBroadcast(context: Context, uri: Uri) {
        // setPackage limits the broadcast to this app, so only its own widget providers receive
        // it.
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, uri).setPackage(context.packageName),
        )
    }
}
