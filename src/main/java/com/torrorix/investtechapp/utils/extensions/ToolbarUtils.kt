/*
 * Gives the extensions package a toolbar setup entry point that passes the activity, the toolbar
 * id and the ActionBar configuration block unchanged to setupActionBar in the colors package.
 */
package com.torrorix.investtechapp.utils.extensions

import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torrorix.investtechapp.utils.colors.ToolbarUtils as ColorsToolbarUtils

/**
 * Toolbar setup; the same as utils.colors.ToolbarUtils
 */
object ToolbarUtils {
    fun setup(activity: AppCompatActivity, @IdRes toolbarId: Int, block: ActionBar.() -> Unit) =
            ColorsToolbarUtils.setupActionBar(activity, toolbarId, block)
}
