/*
 * Shows the page named by the "url" extra in a SafeWebView, under a toolbar titled with the
 * "title" extra whose up button shows a close icon. JavaScript and zoom are enabled, and every
 * navigation stays inside the view. A progress bar is shown while a page loads and hidden when it
 * finishes. When the dark theme is active, the URL gets a theme=1 query parameter. The view is
 * destroyed in onDestroy.
 */
package com.torrorix.investtechapp

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.torrorix.investtechapp.custom.SafeWebView
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.colors.ColorResolver
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import com.torrorix.investtechapp.utils.colors.ViewUtils
import timber.log.Timber

/**
 * Web activity, displays a web page in a SafeWebView
 */
class WebActivity : BaseActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        ActivityHelper.getInstance(this).setup(this)

        ToolbarUtils.setupActionBar(this, R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            title = intent?.getStringExtra("title")

            setHomeAsUpIndicator(R.drawable.ic_close)
        }

        findViewById<SafeWebView>(R.id.webView)?.apply {
            settings?.apply {
                javaScriptEnabled = true

                // ability to use pinch to zoom
                builtInZoomControls = true

                // whether the page may be zoomed at all
                setSupportZoom(true)
            }
        }

        val webView: SafeWebView = findViewById(R.id.webView)

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Loading the URL here and returning true keeps link clicks inside this view
                // instead of handing them to another app.
                view?.loadUrl(request?.url.toString())

                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                ViewUtils.show(findViewById<ProgressBar>(R.id.progressBar))
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                ViewUtils.hide(findViewById<ProgressBar>(R.id.progressBar), true)
            }
        }

        val url = intent?.getStringExtra("url")?.let {
            // ask the page for its dark variant
            if (ColorResolver.isDarkTheme(this)) {
                // Example: with the dark theme, a URL ending in ?a=2 ends in ?a=2&theme=1
                // afterwards; appendQueryParameter adds a parameter and does not replace an
                // existing theme parameter.
                Uri.parse(it).buildUpon().apply {
                    appendQueryParameter("theme", "1")
                }.build().toString()
            } else {
                it
            }
        }

        Timber.i("onCreate: url: $url")

        // With no "url" extra nothing is loaded and the page stays blank.
        url?.apply {
            findViewById<SafeWebView>(R.id.webView).loadUrl(this)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy() called")

        with(findViewById<SafeWebView>(R.id.webView)) {
            // Destroys the web view before super.onDestroy runs, so its resources are released
            // while the activity is being torn down.
            destroy()
        }

        super.onDestroy()
    }
}
