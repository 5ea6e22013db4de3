package com.torrorix.investtechapp.custom

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout

/**
 * The app bar's scrolling behaviour, set by MainActivity on the tabs that collapse the app bar
 */
class FixAppBarLayoutBehaviour @JvmOverloads constructor(context: Context? = null, attrs: AttributeSet? = null) :
        AppBarLayout.Behavior(context, attrs)
