package com.torrorix.investtechapp.custom

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The app's WebView
 */
class SafeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
