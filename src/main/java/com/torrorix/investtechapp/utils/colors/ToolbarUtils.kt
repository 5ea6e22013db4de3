/*
 * Installs and configures a toolbar as the action bar, hides the keyboard, sets status bar icon
 * colour and fullscreen flags, replaces fragments and checks for or launches other installed apps.
 * The action bar helpers all end in setupActionBar, and the extension functions at the end either
 * forward to the object or serve it.
 */
package com.torrorix.investtechapp.utils.colors

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torrorix.investtechapp.R

/**
 * Toolbar, window and fragment helpers shared by the screens
 */
object ToolbarUtils {
    /**
     * Makes the toolbar with the given id the action bar and configures it with [block]
     */
    fun setupActionBar(activity: AppCompatActivity, @IdRes toolbarId: Int, block: ActionBar.() -> Unit) {
        // setSupportActionBar must run before supportActionBar is read; otherwise the block would
        // configure the previous bar or none.
        activity.setSupportActionBar(activity.findViewById<Toolbar>(toolbarId))
        // Without an action bar the block is skipped.
        activity.supportActionBar?.block()
    }

    /**
     * The block gets the action bar both as receiver and as its argument, so either form of
     * lambda configures it.
     */
    fun setup(activity: AppCompatActivity, @IdRes toolbarId: Int, block: ActionBar.(ActionBar) -> Unit) =
            setupActionBar(activity, toolbarId) { block(this, this) }

    /**
     * Fragments hand in their activity, so it is cast to the AppCompatActivity that holds the bar.
     */
    fun configureActionBar(activity: Activity, @IdRes toolbarId: Int, block: (ActionBar) -> Unit) =
            setupActionBar(activity as AppCompatActivity, toolbarId, block)

    /**
     * With no focused view the window's decor view gives the token, which belongs to the same
     * window.
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Dark toolbar: light status bar icons
     */
    fun applyDarkToolbar(activity: Activity) = setLightStatusBar(activity, false)

    /**
     * Light toolbar: dark status bar icons
     */
    fun applyLightToolbar(activity: Activity) = setLightStatusBar(activity, true)

    @Suppress("DEPRECATION")
    private fun setLightStatusBar(activity: Activity, light: Boolean) {
        val decorView = activity.window.decorView
        // The bit is set or cleared on its own, so the other system UI flags stay as they are.
        decorView.systemUiVisibility = if (light) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clearing the bit gives light icons, for a dark bar.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /**
     * Forwards to the FragmentActivity extension below.
     */
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment) = activity.replaceFragment(fragment)

    /**
     * FLAG_FULLSCREEN hides the status bar; exitFullscreen clears the same flag.
     */
    fun enterFullscreen(activity: Activity) =
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    fun exitFullscreen(activity: Activity) =
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    fun restoreStatusBarColor(activity: Activity) {
        // Takes colorPrimaryDark from the activity's theme, replacing any colour set on the status
        // bar since.
        activity.window.statusBarColor = ColorResolver.getThemeColor(activity, R.attr.colorPrimaryDark)
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is read as
     * not installed.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun launchApp(activity: AppCompatActivity, packageName: String) {
        // A package without a launch intent is not opened, and no error is raised.
        activity.packageManager.getLaunchIntentForPackage(packageName)?.let { activity.startActivity(it) }
    }
}

/**
 * Extension form of setupActionBar for a screen's own code.
 */
fun AppCompatActivity.setupToolbar(@IdRes toolbarId: Int, block: ActionBar.() -> Unit) =
        ToolbarUtils.setupActionBar(this, toolbarId, block)

/**
 * Shows the fragment in the activity's R.id.fragment_container, replacing the one shown before
 */
fun FragmentActivity.replaceFragment(fragment: Fragment) {
    // replace removes every fragment in the container before adding this one; commit() runs later
    // on the main thread and throws if the activity's state was already saved.
    supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
}

/**
 * Screens without a toolbar of their own hide the action bar
 */
fun Activity.hideActionBar() {
    (this as? AppCompatActivity)?.supportActionBar?.hide()
}

/**
 * Extension form of ToolbarUtils.hideKeyboard.
 */
fun Activity.hideKeyboard() = ToolbarUtils.hideKeyboard(this)
