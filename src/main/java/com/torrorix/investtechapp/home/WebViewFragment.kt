/*
 * Shows a web page in the tab, configured once when the view is created and reloaded only when its
 * address changes.
 */
package com.torrorix.investtechapp.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ApiClientProvider
import com.torrorix.investtechapp.api.selectedMarket
import kotlinx.android.synthetic.main.fragment_web_view.*

/**
 * The simulated-trading tab: the backend's trading page of the selected market in a web view.
 */
class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
    }

    // Loads the page when the view is new or another market was chosen while it was hidden.
    override fun onResume() {
        super.onResume()
        val url = ApiClientProvider.baseUrl() + "trading.php?market=" + selectedMarket()
        // The tag remembers the last loaded address. A fresh view has no tag and loads the page,
        // and returning with the same market leaves the page and its navigation as they were.
        if (url != webView.tag) webView.loadUrl(url.also { webView.tag = it })
    }
}
