/*
 * Reuses HeaderProvider unchanged for the web app, built from a Context.
 */
package com.meltarix.portal.webview

import android.content.Context
import com.meltarix.portal.android.lib.rest.HeaderProvider

class WebAppHeaderProvider(context: Context) : HeaderProvider(context)
