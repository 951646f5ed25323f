/*
 * Shows the news web app in a WebView created in code rather than inflated from a layout.
 * onCreateView enables JavaScript and keeps navigation inside the view. onViewCreated then builds
 * the URL with the device info as a query parameter and loads it with the web app's headers.
 */
package com.meltarix.portal.news

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.meltarix.portal.MailApplication
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper
import com.meltarix.portal.webview.WebAppHeaderProvider
import de.web.mobile.android.mail.R

/**
 * The news tab's web app, opened at the news base URL with the device's info ("deviceinfo", the
 * JSON DeviceInfoCreator builds) and the web app's headers.
 */
class NewsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to another app.
            webViewClient = WebViewClient()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val application = requireActivity().application as MailApplication
        // The device info is built again each time the view is created, not kept across
        // recreations.
        val deviceInfo = DeviceInfoCreator(application, ConnectivityManagerWrapper(application)).getDeviceInfosForNewsTab()
        // appendQueryParameter percent-encodes the JSON, so its quotes and braces survive in the
        // URL. The extra headers passed to loadUrl apply only to this first request.
        val url = Uri.parse(getString(R.string.news_base_url)).buildUpon()
            .appendQueryParameter("deviceinfo", deviceInfo)
            .build()
        (view as WebView).loadUrl(url.toString(), WebAppHeaderProvider(application).getHeaders())
    }
}
