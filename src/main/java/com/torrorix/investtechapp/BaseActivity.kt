/*
 * Supplies shared setup for the app's activities. The base context is wrapped by ContextUtils
 * before it is attached. onCreate then skips the open animation for restarts, wraps the context
 * again, applies the saved theme and sets the title from the manifest label. The theme is applied
 * again on every configuration change. restartActivity and onCreate work together through the
 * "was_restarted" extra: restartActivity launches the target with that extra and finishes this
 * activity, so the new one appears without a transition.
 */
package com.torrorix.investtechapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.torrorix.investtechapp.utils.ContextUtils
import com.torrorix.investtechapp.utils.ThemeManager.ThemePreferences
import com.torrorix.investtechapp.utils.colors.ToolbarUtils
import timber.log.Timber

/**
 * Base activity
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * Sets the title from the activity's label in the manifest
     */
    private fun setActivityTitleFromManifest() {
        try {
            packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).apply {
                // A labelRes of 0 means the manifest names no string resource for the label, so
                // the title is left as it is.
                if (labelRes != 0) {
                    setTitle(labelRes)
                }
            }
        } catch (e: Exception) {
            // Any lookup failure is only printed, so activity creation still goes on.
            e.printStackTrace()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { ContextUtils.wrapContext(it) })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("onConfigurationChanged() called with: newConfig = [$newConfig]")
        ContextUtils.wrapContext(this)
        updateTheme()
    }

    fun updateTheme() {
        ThemePreferences.load(this).apply {
            Timber.d("updateTheme() setting theme: $this")

            // Subclasses call super.onCreate before setContentView, so this setTheme runs before
            // their views are inflated and the chosen theme applies to them.
            setTheme(themeRes())

            if (isDark) {
                // AppCompat's default night mode is process-wide, so this choice affects every
                // activity, not just this one.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

                ToolbarUtils.applyDarkToolbar(this@BaseActivity)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

                ToolbarUtils.applyLightToolbar(this@BaseActivity)
            }
        }
    }

    /**
     * Starts the given activity as a restart of this one (no transition) and closes this one.
     */
    fun restartActivity(activityClass: Class<out Activity>) {
        startActivity(Intent(this, activityClass).putExtra("was_restarted", true))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.apply {
            // no transition animation when the activity was restarted
            if (hasExtra("was_restarted")) {
                overridePendingTransition(0, 0)
            }
        }

        ContextUtils.wrapContext(this)

        updateTheme()

        setActivityTitleFromManifest()
    }
}
